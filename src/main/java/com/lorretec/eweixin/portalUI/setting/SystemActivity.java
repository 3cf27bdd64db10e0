/*
 * Lists the app's dangerous-level permissions with their granted state, plus a button that opens
 * the system's details page for this app. childOnCreate builds the layout once and keeps the list
 * container. onResume clears and refills that container, so changes the user made in system
 * settings show when they come back. Each row is a plain TextView built in code.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.log.Log;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;

/**
 * System permissions: each permission the app asks the user for, allowed or not, and a link to
 * the system's settings of the app, where the user changes them. The states are read again each
 * time the screen shows.
 */
public class SystemActivity extends TitleManageActivity {
    private static final String TAG = "SystemActivity";
    private LinearLayout permissionList;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.my_setting_system);
        setTitleName(getResources().getString(R.string.m05_str_mysettingcommon_system));
        permissionList = (LinearLayout) findViewById(R.id.system_permission_list);
        findViewById(R.id.system_open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI aims the system details page at this app's own package.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps rows from piling up, since this runs on every resume.
        permissionList.removeAllViews();
        PackageManager pm = getPackageManager();
        String[] requested;
        try {
            // requestedPermissions holds every permission the manifest asks for, in manifest
            // order; only some of them get a row.
            requested = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "permissions not read", e);
            return;
        }
        for (String name : requested) {
            PermissionInfo permission;
            try {
                permission = pm.getPermissionInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Not known to this system: nothing the user can grant.
                continue;
            }
            // Only the base level is compared, so extra flag bits do not hide a dangerous
            // permission. Normal and signature permissions are granted at install, so they are
            // skipped.
            if ((permission.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                continue;
            }
            // checkSelfPermission needs API 23; it gives the live grant state at each resume.
            boolean granted = checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            TextView row = new TextView(this);
            // The padding is in raw pixels, while setTextSize takes sp.
            row.setPadding(48, 32, 48, 32);
            row.setTextSize(17);
            row.setText(permission.loadLabel(pm) + "    " + getResources().getString(granted
                    ? R.string.m05_str_system_granted : R.string.m05_str_system_denied));
            permissionList.addView(row);
        }
    }

    @Override
    protected void onClickBack() {
        finish();
    }
}
