package com.lorretec.easymi.portal;

import android.app.Activity;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.easymi.portal.hint.HintMsg;

/** Starts the portal modules once the engine is ready, and releases them when the portal ends. */
public class PortalInitor {
    private static final String TAG = "PortalInitor";

    private static PortalInitor instance;

    /** True while the sessions are synchronised with the server. */
    public boolean sessionSyncing;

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
        ClientUpdateModule.getInstance().init(activity);
    }

    public void release(Activity activity) {
        Log.info(TAG, "release");
        HintMsg.getInstance().release();
        ClientUpdateModule.getInstance().release();
        sessionSyncing = false;
    }
}
