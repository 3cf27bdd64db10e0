package com.lorretec.easymi.engine.modal.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorretec.easymi.EasyMIApplication;

/** The logged-in user's own settings on this device, kept per user id. */
public class UserConfigManager {
    private static final String PREFS = "user_config_";
    private static final String KEY_AUTO_SCREEN = "autoScreen";

    private static UserConfigManager instance;

    public static synchronized UserConfigManager getInstance() {
        if (instance == null) {
            instance = new UserConfigManager();
        }
        return instance;
    }

    /** Whether the user turned the auto screen-off on (off until then). */
    public boolean getAutoScreen() {
        return prefs().getBoolean(KEY_AUTO_SCREEN, false);
    }

    public void setAutoScreen(boolean autoScreen) {
        prefs().edit().putBoolean(KEY_AUTO_SCREEN, autoScreen).apply();
    }

    private SharedPreferences prefs() {
        return EasyMIApplication.getInstance().getSharedPreferences(PREFS + UserManager.getInstance().getCurrUserID(),
                Context.MODE_PRIVATE);
    }
}
