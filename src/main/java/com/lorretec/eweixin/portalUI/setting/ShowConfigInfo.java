package com.lorretec.eweixin.portalUI.setting;

import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.selnotix.kkplus.R;

import java.util.Map;

/** Diagnostics: the server's global config as the client holds it, one "key = value" a line. */
public class ShowConfigInfo extends SettingPageActivity {
    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : ConfigManager.getInstance().getAllGlobalConfig().entrySet()) {
            text.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }
        showPage(getString(R.string.config_info_title), text.toString());
    }
}
