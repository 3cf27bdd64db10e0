package com.lorretec.eweixin.portalUI.setting;

import android.os.Build;

import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.selnotix.kkplus.R;

/** This device as the server knows it: its number, model, system and app version. */
public class MySettingDeviceInfo extends SettingPageActivity {
    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        showPage(getString(R.string.m05_str_mysetting_device_info), getString(R.string.device_info_text,
                DeviceManager.getInstance().getDeviceID(), Build.MODEL, Build.VERSION.RELEASE,
                ClientUpdateModule.getInstance().getCurrentVersion().visibleVersion));
    }
}
