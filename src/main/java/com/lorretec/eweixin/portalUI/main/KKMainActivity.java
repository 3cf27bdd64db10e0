package com.lorretec.eweixin.portalUI.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.portal.user.UserModule;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.selnotix.kkplus.R;

/** The main screen: who is logged in. It closes when the user is logged out, back to the login. */
public class KKMainActivity extends EWeixinManagedActivity {
    private final BroadcastReceiver userStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra("easyMI.userState") == User.UserState.NO_USER) {
                finish();
            }
        }
    };

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.main_activity);
        User user = UserModule.getInstance().getCurrUser();
        if (user != null) {
            ((TextView) findViewById(R.id.main_user)).setText(
                    getString(R.string.main_user_format, user.getUserRealName(), user.getLoginNameForShow()));
        }
        registerReceiver(userStateReceiver, new IntentFilter("EWeixin.KK.easyMI.userStateChange"),
                Constants.KK_BC_SECURE, null);
        // The portal UI is up: the login screen may now show its deferred first-run guide.
        sendBroadcast(new Intent("kk.portal_ui_load_finished"), Constants.KK_BC_SECURE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(userStateReceiver);
        super.onDestroy();
    }
}
