package com.lorretec.eweixin.portal.user;

import com.lorretec.easymi.engine.modal.config.ConfigManager;

/** Per-user switches that the server configures. */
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
}
