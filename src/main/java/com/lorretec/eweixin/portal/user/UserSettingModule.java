package com.lorretec.eweixin.portal.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.user.UserManager;

/** Per-user switches: those the server configures, and the user's own lock settings on this device. */
public class UserSettingModule {
    private static UserSettingModule instance;

    public static synchronized UserSettingModule getInstance() {
        if (instance == null) {
            instance = new UserSettingModule();
        }
        return instance;
    }

    public boolean isOpenFindPwd() {
        return "1".equals(ConfigManager.getInstance().getGlobalConfig("kk_config_open_find_pwd"));
    }

    public String getFindPwdUrl() {
        return ConfigManager.getInstance().getGlobalConfig("kk_config_find_pwd_url");
    }

    /** The gesture password of the logged-in user; null when none is set. */
    public String getGesturePwd() {
        return userPrefs().getString("gesturePwd", null);
    }

    /** Stores the gesture password (the drawn points in order); null clears it. */
    public void setGesturePwd(String pwd) {
        userPrefs().edit().putString("gesturePwd", pwd).apply();
    }

    /** The lock-screen switch: whether the gesture lock applies after the user is inactive for a while. */
    public boolean getNeedUserTimeout() {
        return userPrefs().getBoolean("needUserTimeout", false);
    }

    public void setNeedUserTimeout(boolean need) {
        userPrefs().edit().putBoolean("needUserTimeout", need).apply();
    }

    /** The minutes of inactivity before the gesture lock, as the server configures them; null when not set. */
    public String getLockScreenTimeConfig() {
        return ConfigManager.getInstance().getGlobalConfig("kk_config_lock_screen_time");
    }

    /**
     * Which profile fields show and which the user may edit: a JSON object keyed icon, signature,
     * aliasName, sex, phone, shortNo, telephone, email, jobNumber, department, position, location,
     * each [show, edit, 0, [title zh_cn, title zh_hk, title en]] (1 = yes); null when not set.
     */
    public String getKKConfigPersonInfoControl() {
        return ConfigManager.getInstance().getGlobalConfig("kk_config_person_info_control");
    }

    /** Whether users may change their icon (default yes). */
    public boolean getKKConfigPhoto() {
        return ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_modify_photo", true);
    }

    /** Whether users may change their phone numbers and e-mail (default yes). */
    public boolean getKKConfigContact() {
        return ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_modify_contact", true);
    }

    /** Whether users may change their signature (default yes). */
    public boolean getKKConfigSignature() {
        return ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_modify_signature", true);
    }

    /** Whether users may send and forward files (default yes). */
    public boolean getSendFileConfig() {
        return ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_send_file", true);
    }

    /** The logged-in user's own settings on this device. */
    private SharedPreferences userPrefs() {
        return EasyMIApplication.getInstance().getSharedPreferences(
                "usersetting_" + UserManager.getInstance().getCurrUserID(), Context.MODE_PRIVATE);
    }
}
