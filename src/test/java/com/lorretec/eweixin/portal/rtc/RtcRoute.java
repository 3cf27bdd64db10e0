package com.lorretec.eweixin.portal.rtc;

import android.view.View;

import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portalUI.contact.ShowDeptActivity;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.json.JSONObject;

/** The way to a call: both servers, zhangsan's phone login, and Li Si's contact card. */
public final class RtcRoute {
    public static final int ZHANGSAN = 1001;
    public static final int LISI = 1002;

    private RtcRoute() {
    }

    /** Starts the KK and web-API servers (before the launch, so the app gets the web address). */
    public static AppHarness servers(AppHarness host) {
        host.startServer().startWebApi().server.authoriseDevice(AppHarness.DEVICE);
        return host;
    }

    /** Launches the app and logs zhangsan in; returns once the main screen and the directory are there. */
    public static KKMainActivity login(AppHarness host) {
        host.launch().waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (host.top(KKMainActivity.class) == null
                || ContactModule.getInstance().getDepartment(12) == null || ContactModule.getInstance().getDepartmentPersons(12).isEmpty())) {
            if (host.top(PadIndexServerSettingActivity.class) != null) {
                host.click(R.id.server_save).waitFor(LoginActivity.class);
                host.click(R.id.setting_smallIcon);
            }
            host.pump(20);
        }
        return host.top(KKMainActivity.class);
    }

    /** Contacts, down to Research, then Li Si's card. */
    public static ShowPersonDetailActivity liSiCard(AppHarness host) {
        host.click(R.id.main_contacts);
        host.waitFor(ShowDeptActivity.class);
        tap(host, "Head Office  ›", "Research  ›");
        tap(host, "Research  ›", "Li Si");
        tap(host, "Li Si", "语音通话");
        return host.top(ShowPersonDetailActivity.class);
    }

    /** Taps a shown text, then waits until the expected text shows. */
    public static void tap(AppHarness host, String text, String expected) {
        View view = host.findText(text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + host.texts());
        }
        view.performClick();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && host.findText(expected) == null) {
            host.pump(20);
        }
        if (host.findText(expected) == null) {
            throw new AssertionError("no " + expected + " in " + host.texts());
        }
    }

    /** Li Si answers on another device: joins the current room's channel with their own call account. */
    public static NERtcEx peerJoins(AppHarness host, boolean video) throws Exception {
        return peerJoins(host, video, RtcModule.getInstance().getCurrentRoom().getRoomUUID());
    }

    /** Li Si on another device joins the channel of the room with this UUID. */
    public static NERtcEx peerJoins(AppHarness host, boolean video, String roomUUID) throws Exception {
        String token = host.webApi.call("rtc/account", new JSONObject().put("userId", LISI)).getString("token");
        NERtcEx peer = NERtcEx.createEngine();
        peer.init(host.app, "peer", new Quiet(), null);
        peer.enableLocalVideo(video);
        peer.joinChannel(token, roomUUID, LISI);
        host.pump(200);
        return peer;
    }

    /** The other device's callback: it shows nothing. */
    private static class Quiet implements NERtcCallback {
        @Override
        public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
        }

        @Override
        public void onLeaveChannel(int result) {
        }

        @Override
        public void onUserJoined(long uid) {
        }

        @Override
        public void onUserLeave(long uid, int reason) {
        }

        @Override
        public void onUserVideoStart(long uid, int maxProfile) {
        }

        @Override
        public void onUserVideoStop(long uid) {
        }

        @Override
        public void onDisconnect(int reason) {
        }
    }
}
