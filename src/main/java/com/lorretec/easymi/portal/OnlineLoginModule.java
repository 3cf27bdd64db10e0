package com.lorretec.easymi.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;

/**
 * A portal module that works after each online login, on a thread of its own. PortalInitor starts
 * it with init and stops it with release.
 */
public abstract class OnlineLoginModule {
    protected Context context;
    private final String threadName;

    private final BroadcastReceiver userStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra(BroadcastSender.EXTRA_USER_STATE) == User.UserState.ONLINE_LOGIN) {
                new Thread(threadName) {
                    @Override
                    public void run() {
                        onOnlineLogin();
                    }
                }.start();
            }
        }
    };

    protected OnlineLoginModule(String threadName) {
        this.threadName = threadName;
    }

    /** Called when the portal starts: each online login from now on runs onOnlineLogin. */
    public void init(Context context) {
        release();
        this.context = context.getApplicationContext();
        this.context.registerReceiver(userStateReceiver, new IntentFilter(BroadcastSender.ACTION_USER_STATE_CHANGE),
                Constants.KK_BC_SECURE, null);
    }

    public void release() {
        if (context != null) {
            context.unregisterReceiver(userStateReceiver);
            context = null;
        }
    }

    protected abstract void onOnlineLogin();
}
