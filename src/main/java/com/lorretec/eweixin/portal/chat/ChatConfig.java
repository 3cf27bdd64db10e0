package com.lorretec.eweixin.portal.chat;

import com.lorretec.easymi.engine.modal.config.ConfigManager;

/** Chat settings of the server's global config. */
public class ChatConfig {
    /** Whether every message asks for read reports (kk_config_force_msg_report "1"). */
    public static boolean isForceMsgReport() {
        return ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_force_msg_report", false);
    }
}
