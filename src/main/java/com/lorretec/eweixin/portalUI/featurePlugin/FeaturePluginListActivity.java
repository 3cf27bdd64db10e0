/*
 * Shows the function-settings screen with a single text row built in code: the e-mail entry marked
 * enabled when EmailModule reports it enabled by the admin, else the text saying no plugin is on.
 * Nothing on the screen is clickable; back closes it.
 */
package com.lorretec.eweixin.portalUI.featurePlugin;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.eweixin.portal.email.EmailModule;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;

/** Function settings: the feature plugins the admin turned on in the global config (e-mail so far). */
public class FeaturePluginListActivity extends TitleManageActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.feature_plugin_list);
        setTitleName(getResources().getString(R.string.m05_str_mysettingcommon_function));
        LinearLayout list = (LinearLayout) findViewById(R.id.feature_plugin_list);
        TextView row = new TextView(this);
        // Padding is in pixels and text size in sp, both fixed.
        row.setPadding(48, 32, 48, 32);
        row.setTextSize(17);
        if (EmailModule.getInstance().isEmailEnableByAdmin()) {
            row.setText(getResources().getString(R.string.m05_str_featureplugin_email) + "    "
                    + getResources().getString(R.string.m05_str_featureplugin_enabled));
        } else {
            row.setText(R.string.m05_str_featureplugin_none);
        }
        list.addView(row);
    }

    @Override
    protected void onClickBack() {
        finish();
    }
}
