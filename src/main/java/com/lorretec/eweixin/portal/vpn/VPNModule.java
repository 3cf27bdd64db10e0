package com.lorretec.eweixin.portal.vpn;

import com.lorretec.easymi.engine.modal.config.ConfigManager;

/** The VPN the admin configures for the app (global config "kk_config_vpn_type"). */
public class VPNModule {
    private static VPNModule instance;

    public static synchronized VPNModule getInstance() {
        if (instance == null) {
            instance = new VPNModule();
        }
        return instance;
    }

    /** The configured VPN's type; 0 when none (or an unreadable value) is configured. One VPN serves every site. */
    public int getVPNType(String siteUrl) {
        try {
            return Integer.parseInt(ConfigManager.getInstance().getGlobalConfig("kk_config_vpn_type", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
