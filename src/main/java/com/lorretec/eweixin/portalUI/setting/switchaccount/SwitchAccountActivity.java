/*
 * Shows the current user's real name and login name on the shared setting page and turns its
 * button into a log-in-with-another-account action. The click shows a waiting dialog and calls
 * UserManager.logout. The logout callback posts to the main thread, where the dialog is closed and
 * the activity stack goes back to its root.
 */
package com.lorretec.eweixin.portalUI.setting.switchaccount;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorretec.common.activity.ActivityManager;
import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.eweixin.portalUI.setting.SettingPageActivity;
import com.lorretec.eweixin.portalUI.utils.WaittingDialog;
import com.selnotix.kkplus.R;

/** Switch account: shows who is logged in; "log in with another account" logs out and goes back to the login form. */
public class SwitchAccountActivity extends SettingPageActivity {
    /**
     * A main-looper handler, so the logout callback's UI work runs on the main thread whatever
     * thread the callback arrives on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        User user = UserManager.getInstance().getCurrUser();
        // With no current user, the page text is empty instead of failing on the null user.
        showPage(getString(R.string.m05_str_mysettingswitch_switch_account), user == null ? ""
                : getString(R.string.switch_account_current, user.getUserRealName(), user.getLoginNameForShow()));
        pageButton.setText(R.string.switch_account_other);
        pageButton.setVisibility(View.VISIBLE);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaittingDialog.initWaittingDialog(SwitchAccountActivity.this, getString(R.string.m05_str_mysettingnormal_communicating));
                UserManager.getInstance().logout(new DEngineCallBack() {
                    @Override
                    public void callBack(int actionId, Object responseData) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WaittingDialog.endWaittingDialog();
                                // This runs whatever actionId and data the callback brings, so the
                                // screen is left even if logout reports a failure.
                                ActivityManager.getInstance().backToRoot();
                            }
                        });
                    }
                });
            }
        });
    }
}
