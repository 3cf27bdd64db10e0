/*
 * Shows the about page with the installed version and a second line: either a note that it is the
 * latest, or the newer version that ClientUpdateModule reports. The download button shows only
 * when a newer version exists, and one tap hands the download to the module.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.view.View;

import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.easymi.portal.clientUpdate.ClientVersion;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.selnotix.kkplus.R;

/** About: the installed version and, when the server has a newer one, its download (the installer opens when it is done). */
public class ClientUpdateActivity extends SettingPageActivity {
    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        ClientUpdateModule module = ClientUpdateModule.getInstance();
        final ClientVersion newVersion = module.getNewVersion();
        // Two lines: the current version, then either the latest note or the new version's visible
        // name.
        String text = getString(R.string.clientupdate_current, module.getCurrentVersion().visibleVersion) + "\n"
                + (newVersion == null ? getString(R.string.clientupdate_latest)
                : getString(R.string.m05_str_clientupdate_new_version, newVersion.visibleVersion));
        showPage(getString(R.string.m05_str_mysettingnormal_about), text);
        if (newVersion != null) {
            pageButton.setText(R.string.m05_str_clientupdate__download);
            pageButton.setVisibility(View.VISIBLE);
            pageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled first, so repeated taps on this screen start only one
                    // download.
                    pageButton.setEnabled(false);
                    // The module gets the inner code as a string; the visible version is only for
                    // display.
                    ClientUpdateModule.getInstance().startDownloadPKG("" + newVersion.innerCode);
                    CustemToast.showToast(ClientUpdateActivity.this, getString(R.string.m05_str_clientupdate_downloading));
                }
            });
        }
    }
}
