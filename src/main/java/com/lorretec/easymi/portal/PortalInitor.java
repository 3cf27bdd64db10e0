package com.lorretec.easymi.portal;

import android.app.Activity;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.easymi.portal.hint.HintMsg;
import com.lorretec.eweixin.broadcast.BroadcastSender;
import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.rtc.RtcModule;

/** Starts the portal modules once the engine is ready, and releases them when the portal ends. */
public class PortalInitor {
    private static final String TAG = "PortalInitor";

    private static PortalInitor instance;

    /** True while the sessions are synchronised with the server. */
    public boolean sessionSyncing;

    /** After each online login the sessions are synchronised with the server. */
    private final OnlineLoginModule sessionSync = new OnlineLoginModule("SessionSync") {
        @Override
        protected void onOnlineLogin() {
            sessionSyncing = true;
            ChatModule.getInstance().syncSessionList();
        }
    };

    private PortalInitor() {
    }

    public static synchronized PortalInitor getInstance() {
        if (instance == null) {
            instance = new PortalInitor();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.info(TAG, "init");
        HintMsg.getInstance().init(activity);
        BroadcastSender.getInstance().init(activity.getApplicationContext());
        ContactModule.getInstance().init(activity);
        ClientUpdateModule.getInstance().init(activity);
        AppModule.getInstance().init(activity);
        RtcModule.getInstance().init(activity);
        ChatModule.getInstance().init(activity.getApplicationContext());
        sessionSync.init(activity);
    }

    public void release(Activity activity) {
        Log.info(TAG, "release");
        HintMsg.getInstance().release();
        ClientUpdateModule.getInstance().release();
        ContactModule.getInstance().release();
        AppModule.getInstance().release();
        RtcModule.getInstance().release();
        if (sessionSync.context != null) {
            // The chat module was started by init (a start that ended early never was).
            sessionSync.release();
            ChatModule.getInstance().destory();
        }
        sessionSyncing = false;
    }
}
