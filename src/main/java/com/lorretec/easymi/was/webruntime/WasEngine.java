package com.lorretec.easymi.was.webruntime;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * The runtime of one web-app screen: the screen itself, and the wake lock that keeps the process
 * running while another app's screen (the system camera) is in front.
 */
public class WasEngine {
    private final Activity activity;
    private PowerManager.WakeLock keepAlive;

    public WasEngine(Activity activity) {
        this.activity = activity;
    }

    public Context getActivityContext() {
        return activity;
    }

    public synchronized void tryKeepAppProcessAlive() {
        if (keepAlive == null) {
            PowerManager power = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            keepAlive = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kk:was");
            keepAlive.setReferenceCounted(false);
        }
        keepAlive.acquire(10 * 60 * 1000L);
    }

    public synchronized void cancelAppProcessAlive() {
        if (keepAlive != null && keepAlive.isHeld()) {
            keepAlive.release();
        }
    }
}
