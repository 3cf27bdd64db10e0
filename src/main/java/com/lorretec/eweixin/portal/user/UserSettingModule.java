package com.lorretec.eweixin.portal.user;

import com.lorretec.easymi.engine.modal.config.ConfigManager;

/** Per-user switches that the server configures. */
public class UserSettingModule {
    private static final UserSettingModule instance = new UserSettingModule();

    public static UserSettingModule getInstance() {
        return instance;
    }

    public boolean isOpenFindPwd() {
        return "1".equals(ConfigManager.getInstance().getGlobalConfig("kk_config_open_find_pwd"));
    }

    public String getFindPwdUrl() {
        return ConfigManager.getInstance().getGlobalConfig("kk_config_find_pwd_url");
    }
}
