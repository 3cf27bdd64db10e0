package com.lorretec.easymi.was.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.lorretec.common.log.Log;

/**
 * Opens the screens plugins need from the web-app screen (the host) and hands their answers back
 * on the plugin thread: a screen's result by its request code, or the local broadcast it sends
 * before it closes.
 */
public class PluginViewExecutor {
    private static final String TAG = "PluginViewExecutor";
    /** Request codes for the screens that answer with a broadcast. */
    private static final int BROADCAST_REQUEST_BASE = 0x7000;

    private static PluginViewExecutor instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SparseArray<PluginViewCallback> pending = new SparseArray<PluginViewCallback>();
    private Activity host;
    private int nextBroadcastRequest = BROADCAST_REQUEST_BASE;

    public static synchronized PluginViewExecutor getInstance() {
        if (instance == null) {
            instance = new PluginViewExecutor();
        }
        return instance;
    }

    /** The web-app screen that opens the plugin screens; null when it is gone. */
    public synchronized void setHost(Activity activity) {
        host = activity;
    }

    public synchronized void removeHost(Activity activity) {
        if (host == activity) {
            host = null;
        }
    }

    public void startPluginView(int requestCode, Intent intent, PluginViewCallback callback) {
        startPluginView(requestCode, intent, false, callback);
    }

    /** keepAlive: the screen is another app's (the system camera), while which the runtime keeps the process up. */
    public void startPluginView(final int requestCode, final Intent intent, boolean keepAlive, PluginViewCallback callback) {
        synchronized (this) {
            if (callback != null) {
                pending.put(requestCode, callback);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getHost();
                if (activity == null) {
                    Log.error(TAG, "no web-app screen to open " + intent);
                    deliver(requestCode, Activity.RESULT_CANCELED, null);
                    return;
                }
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Opens the screen and waits for its local broadcast action; the broadcast is handed to the
     * callback, or null when the screen closes without sending it.
     */
    public void startPluginViewWaitingForBroadCast(String action, Intent intent, final PluginViewCallback callback) {
        final int requestCode;
        synchronized (this) {
            requestCode = nextBroadcastRequest++;
        }
        final Context context = getHost() != null ? getHost().getApplicationContext() : null;
        if (context == null) {
            callback.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent data) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                deliver(requestCode, Activity.RESULT_OK, data);
            }
        };
        startPluginView(requestCode, intent, new PluginViewCallback() {
            @Override
            public void onActivityResult(int req, int resultCode, Intent data) {
                // The screen closed; a broadcast it sent has been handed on already.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                callback.onActivityResult(req, resultCode, data);
            }
        });
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    /** The host's onActivityResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        deliver(requestCode, resultCode, requestCode >= BROADCAST_REQUEST_BASE ? null : data);
    }

    private synchronized Activity getHost() {
        return host;
    }

    private void deliver(final int requestCode, final int resultCode, final Intent data) {
        final PluginViewCallback callback;
        synchronized (this) {
            callback = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        PluginManager.getInstance().runOnPluginThread(new Runnable() {
            @Override
            public void run() {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        });
    }
}
