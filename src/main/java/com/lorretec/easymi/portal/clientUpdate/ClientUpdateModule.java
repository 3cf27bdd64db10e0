package com.lorretec.easymi.portal.clientUpdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lorretec.common.log.Log;

/** The client's version and its update. */
public class ClientUpdateModule {
    private static final String TAG = "ClientUpdate";

    private static final String PREFS = "client_update";
    private static final String KEY_WELCOME_VERSION = "welcomeShownVersion";

    private static ClientUpdateModule instance;

    private ClientUpdateModule() {
    }

    public static synchronized ClientUpdateModule getInstance() {
        if (instance == null) {
            instance = new ClientUpdateModule();
        }
        return instance;
    }

    /** True once per installed version: the first-run guide is to be shown. */
    public boolean checkShowWelcome(Context context) {
        long version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "no package info", e);
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getLong(KEY_WELCOME_VERSION, -1) == version) {
            return false;
        }
        prefs.edit().putLong(KEY_WELCOME_VERSION, version).apply();
        return true;
    }
}
