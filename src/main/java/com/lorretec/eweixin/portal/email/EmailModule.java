package com.lorretec.eweixin.portal.email;

import com.lorretec.easymi.engine.modal.config.ConfigManager;

/** The e-mail feature, which the admin turns on for the company in the global config. */
public class EmailModule {
    /** Global config: "1" when the admin enabled e-mail. */
    private static final String KEY_EMAIL_ENABLE = "kk_config_email_enable";

    private static EmailModule instance;

    public static synchronized EmailModule getInstance() {
        if (instance == null) {
            instance = new EmailModule();
        }
        return instance;
    }

    public boolean isEmailEnableByAdmin() {
        return ConfigManager.getInstance().getGlobalBooleanConfig(KEY_EMAIL_ENABLE, false);
    }
}
