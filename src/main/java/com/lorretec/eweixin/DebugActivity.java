/*
 * Fills a settings-style page with diagnostic values and binds its single check box to the
 * network-error flag kept by ActivityHelper.
 */
package com.lorretec.eweixin;

import android.view.View;
import android.widget.CompoundButton;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portalUI.base.ActivityHelper;
import com.lorretec.eweixin.portalUI.setting.SettingPageActivity;
import com.selnotix.kkplus.R;

/** Diagnostics: the server, the link, the device and user ids, the log folder; and the switch that lets the logs be sent without a network. */
public class DebugActivity extends SettingPageActivity {
    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        // The arguments fill debug_info_text's placeholders in this order, so they must match that
        // string.
        showPage(getString(R.string.debug_title), getString(R.string.debug_info_text,
                DeviceManager.getInstance().getIndexEndPoint(), CommunicatorManager.getInstance().getCmdConnectState(),
                DeviceManager.getInstance().getDeviceID(), UserManager.getInstance().getCurrUserID(), Log.getLogDir()));
        pageCheck.setText(R.string.debug_ignore_network);
        // The box starts from the stored flag. The listener is attached only afterwards, so this
        // initial setChecked writes nothing back.
        pageCheck.setChecked(ActivityHelper.getInstance().getShowNetWorkError());
        pageCheck.setVisibility(View.VISIBLE);
        pageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes straight through; nothing is kept on this screen.
                ActivityHelper.getInstance().setShowNetWorkError(isChecked);
            }
        });
    }
}
