/*
 * Shows the VPN type from VPNModule, formatted into the vpn_type string, on the shared setting
 * page; no switch or button is set up.
 */
package com.lorretec.eweixin.portalUI.setting;

import com.lorretec.eweixin.portal.vpn.VPNModule;
import com.selnotix.kkplus.R;

/** The VPN the admin configured for the app. */
public class VPNSettingActivity extends SettingPageActivity {
    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        showPage(getString(R.string.m05_str_vpnsetting_title),
                getString(R.string.vpn_type, VPNModule.getInstance().getVPNType("")));
    }
}
