/*
 * Covers two call paths around login. In the first, the web API is used to create room "room-a"
 * from Li Si with zhangsan as member, and Li Si's engine joins before zhangsan logs in; the call
 * screen must then open with that room. In the second, only the KK server runs, without the web
 * API: no call screen appears on its own, and dialling Li Si from his card fails with a toast.
 */
package com.lorretec.eweixin.portal.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorretec.eweixin.portal.rtc.nim2.Nim2RtcActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RtcModuleTest {
    private final AppHarness host = new AppHarness();
    /**
     * Created only by the first test, so tearDown releases it only when set.
     */
    private NERtcEx peer;

    @After
    public void tearDown() {
        if (peer != null) {
            peer.release();
        }
        host.stop();
    }

    @Test
    public void afterLoginACallToTheUserOpensTheCallScreen() throws Exception {
        RtcRoute.servers(host);
        // Li Si's rtcAccount is looked up first because room creation needs it as
        // createrRtcAccount.
        String lisi = host.webApi.call("rtc/account", new JSONObject().put("userId", RtcRoute.LISI)).getString("rtcAccount");
        host.webApi.call("rtc/create", new JSONObject().put("roomType", 1).put("mediaType", 1).put("roomUUID", "room-a")
                .put("userType", 1).put("creater", RtcRoute.LISI).put("createrDeviceType", 1).put("createrRtcAccount", lisi)
                .put("relativeSessionId", 0).put("members", String.valueOf(RtcRoute.ZHANGSAN)));
        // Li Si's device is in the call, waiting.
        peer = RtcRoute.peerJoins(host, false, "room-a");

        RtcRoute.login(host);
        Nim2RtcActivity call = host.waitFor(Nim2RtcActivity.class);
        // On failure the message lists the texts on screen.
        assertNotNull(host.texts(), call);
        RtcRoom room = RtcModule.getInstance().getCurrentRoom();
        assertEquals("room-a", room.getRoomUUID());
        assertEquals(RtcRoute.LISI, room.otherSideUserId);
        // R.id.pb_update_progress shows the other side's name here.
        assertEquals("Li Si", ((TextView) host.find(R.id.pb_update_progress)).getText().toString());
        assertTrue(host.waitForView(R.id.search_button).isShown());
        assertEquals("对方已接通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoCallTheMainScreenStaysAndACallWithoutTheWebServerFailsWithAToast() {
        // Unlike RtcRoute.servers, startWebApi is not called, so the call request has no web
        // server to reach.
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        RtcRoute.login(host);
        // 300 ms of pumping gives an incoming call time to open, and the main screen must stay on
        // top.
        host.pump(300);
        assertNotNull(host.top(KKMainActivity.class));

        RtcRoute.liSiCard(host);
        host.findText("语音通话").performClick();
        host.pump(300);
        // The failure toast carries code -1, and no call screen is opened.
        assertEquals("通话连接失败(-1)", ShadowToast.getTextOfLatestToast());
        assertNull(host.top(Nim2RtcActivity.class));
    }
}
