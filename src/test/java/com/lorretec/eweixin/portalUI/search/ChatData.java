package com.lorretec.eweixin.portalUI.search;

import android.view.View;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.selnotix.kkplus.AppHarness;

import java.util.function.BooleanSupplier;

import KK.AuthDeviceRequest;
import KK.AuthDeviceResponseHolder;
import KK.EMsgState;
import KK.EUserPushState;
import KK.LoginRequest;
import KK.LoginResponseHolder;
import KK.PushCallback;
import KK.RegisterPushRequest;
import KK.RegisterPushResponseHolder;
import KK.SendMessageReportRequest;
import KK.SendMessageReportResponseHolder;
import KK.SessionMessage6e;
import KK.server.KKReplacementServer;

/**
 * What the server's admin puts up for the search, receipt and location jobs: the group "Project
 * Team" (zhangsan, lisi, wangwu) where Li Si said "Release on Friday" (a login syncs only the
 * last message, "See you there"), and the public account
 * "Company News" (sid 3001, in the data file) that greets everybody; another person's phone; and
 * a finger's taps.
 */
public final class ChatData {
    public static final int GROUP = 5001;
    public static final int SERVICE = 3001;

    private ChatData() {
    }

    public static void seed(KKReplacementServer server) {
        server.messages().createGroup(GROUP, "Project Team", "zhangsan", "lisi", "wangwu");
        server.messages().send("lisi", 1, GROUP, 1, text("Release on Friday"), "");
        server.messages().send("lisi", 1, GROUP, 1, text("See you there"), "");
    }

    /** The public account greets everybody (a client that gets it fetches the account's detail). */
    public static void greet(KKReplacementServer server) {
        server.messages().deliver(3, SERVICE, "Company News", 1, text("Welcome to Company News"));
    }

    /** Both servers with the group, zhangsan logged in on the phone, and the account's greeting come. */
    public static KKMainActivity login(AppHarness host) {
        RtcRoute.servers(host);
        seed(host.server);
        KKMainActivity main = RtcRoute.login(host);
        greet(host.server);
        until(host, () -> com.lorretec.eweixin.portal.publicservice.PublicServiceModule.getInstance().getPublicSrv(SERVICE) != null, "the account");
        return main;
    }

    /** Pumps until the condition holds, at most 10 s. */
    public static void until(AppHarness host, BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " in " + host.texts());
            }
            host.pump(20);
        }
    }

    /** Taps a shown text as a finger does: the nearest clickable view holding it, or its list's row. */
    public static void tap(AppHarness host, String text) {
        AppHarness.tap(shown(host, text));
        host.pump(100);
    }

    /** Presses a shown text long: the nearest view that takes a long press, or its list's row. */
    public static void longTap(AppHarness host, String text) {
        AppHarness.longTap(shown(host, text));
        host.pump(100);
    }

    private static View shown(AppHarness host, String text) {
        until(host, () -> host.findText(text) != null, text);
        return host.findText(text);
    }

    /** A picture-and-text message's content of one text. */
    public static String text(String text) {
        return "{\"content\":[{\"type\":0,\"text\":\"" + text + "\"}]}";
    }

    /** Another person's phone, logged in to the server; with readsAll it reads each message that asks for a receipt as it comes. */
    public static final class Phone implements PushCallback {
        private final KKReplacementServer server;
        private final boolean readsAll;
        private int deviceID;
        private int userID;
        private String voucher;

        public Phone(KKReplacementServer server, String login, String password, boolean readsAll) {
            this.server = server;
            this.readsAll = readsAll;
            server.authoriseDevice(login + "-phone");
            AuthDeviceRequest auth = new AuthDeviceRequest();
            auth.deviceCode = login + "-phone";
            AuthDeviceResponseHolder device = new AuthDeviceResponseHolder();
            server.authDevice(auth, device);
            LoginRequest req = new LoginRequest();
            req.deviceID = deviceID = device.value.deviceID;
            req.userName = login;
            req.passWord = password;
            LoginResponseHolder in = new LoginResponseHolder();
            server.login(req, in);
            userID = in.value.userID;
            voucher = in.value.userVoucher;
            RegisterPushRequest push = new RegisterPushRequest();
            push.deviceID = deviceID;
            push.userID = userID;
            push.userVoucher = voucher;
            push.callback = this;
            server.registerPush(push, new RegisterPushResponseHolder());
        }

        /** The person reads the message: its sender gets the receipt. */
        public void read(int msgID) {
            SendMessageReportRequest req = new SendMessageReportRequest();
            req.deviceID = deviceID;
            req.userID = userID;
            req.userVoucher = voucher;
            req.msgIDList = new int[]{msgID};
            server.messages().sendMessageReport(req, new SendMessageReportResponseHolder());
        }

        @Override
        public void onNewMessage(SessionMessage6e message) {
            if (readsAll && message.sender != userID && message.msgFlag.startsWith("A1")) {
                read(message.msgID);
            }
        }

        @Override
        public void onUserState(int userID, EUserPushState state) {
        }

        @Override
        public void onDeviceLock(int deviceID, boolean locked) {
        }

        @Override
        public void onConfigChanged() {
        }

        @Override
        public void onUserReadIndex(int sessionID, int readIndex) {
        }

        @Override
        public void onMsgReport(String json) {
        }

        @Override
        public void onMsgState(int sessionID, int msgID, EMsgState state, int totalCount) {
        }
    }
}
