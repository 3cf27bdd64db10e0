/*
 * Signs a user in from the account and password fields, the account prefilled with the first
 * remembered user. A tap on the login view checks that the device is authorised, builds a User and
 * calls UserModule's online or offline login by the current command-connection state. The engine's
 * callback is moved to the main thread through the handler, where the loading dialog is closed and
 * either the next screen is opened or the failure hint is shown. Another view opens the server
 * settings.
 */
package com.lorretec.eweixin.portalUI.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.interfaceLayer.DeviceManagerInterface.DeviceAuthedFlag;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.portal.hint.HintMsg;
import com.lorretec.easymi.portal.user.UserModule;
import com.lorretec.eweixin.portal.ad.AdvertisementModule;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUI.setting.CenterWindowTips;
import com.lorretec.eweixin.portalUI.utils.CustomLoadDialog;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.R;

/** The phone login: account and password, online when the server is reachable, else offline. */
public class LoginActivity extends EWeixinManagedActivity {
    private EditText userName;
    private EditText userPass;
    /**
     * Bound to the main looper so the login callback can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.login_activity);
        userName = findViewById(R.id.layout_file);
        userPass = findViewById(R.id.language_space);
        User[] users = UserModule.getInstance().getRememberNameUsers();
        // Only the account is prefilled; the password field starts empty.
        if (users.length > 0) {
            userName.setText(users[0].getLoginNameForShow());
        }
        findViewById(R.id.layout_text_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PadIndexServerSettingActivity.class));
            }
        });
        findViewById(R.id.setting_smallIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // An unauthorised device never reaches the credential checks.
        if (DeviceManager.getInstance().isDeviceAuthed() != DeviceAuthedFlag.DEVICE_AUTHED) {
            // The server-setting screen says the device is not authorised and asks the server.
            startActivity(new Intent(this, PadIndexServerSettingActivity.class).putExtra("auth_device_err", true));
            return;
        }
        // The account is trimmed but the password is taken as typed, so spaces in it count.
        String name = userName.getText().toString().trim();
        String pass = userPass.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
            showTips(getString(R.string.m01_login_login_prompt_name_pwd_null));
            return;
        }
        User user = new User();
        // A known login name supplies its stored user name; an unknown one leaves it empty.
        User cached = com.lorretec.easymi.engine.modal.user.UserManager.getInstance().getUserByLoginName(name);
        user.setUserName(cached != null ? cached.getUserName() : "");
        user.setLoginNameForShow(name);
        user.setPassWord(pass);
        // Remember-name is set on every login.
        user.setRememberUSerName(true);
        user.setLoginType(User.LoginType.ONLINE_LOGIN);
        // Read once per tap; the same flag picks the prompt, the login call and the hint group,
        // e.g. a lost connection gives the offline prompt, loginOffline and the offline hints.
        final boolean online = CommunicatorManager.getInstance().getCmdConnectState() == ConnState.CONNECT;
        CustomLoadDialog.showLoadDialog(this, getString(online ? R.string.m01_login_login_prompt_online_login
                : R.string.m01_login_login_prompt_offline_login), false);
        DEngineCallBack callBack = new DEngineCallBack() {
            @Override
            public void callBack(final int retCode, Object obj) {
                // Still on the login's worker thread: the ads are brought up to date before the
                // next screen is chosen.
                final boolean showAd = retCode == 0 && AdvertisementModule.getInstance().syncAdList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is closed on both outcomes.
                        CustomLoadDialog.dismissLoadingDialog();
                        if (retCode == 0) {
                            // Success opens the ad screen when the ad sync returned true, else the
                            // main screen; a failed login never syncs ads, since the && stops at
                            // retCode.
                            startActivity(new Intent(LoginActivity.this, showAd ? AdvertisementActivity.class : KKMainActivity.class));
                        } else {
                            // A failure clears the password but keeps the account.
                            userPass.setText("");
                            // The hint text is looked up by the return code in the online or
                            // offline group chosen at tap time.
                            showTips(HintMsg.getInstance().getHint(online ? HintMsg.GROUP_LOGIN_ONLINE : HintMsg.GROUP_LOGIN_OFFLINE, retCode));
                        }
                    }
                });
            }
        };
        // Both paths share one callback, so results are handled the same way.
        if (online) {
            UserModule.getInstance().loginOnline(user, callBack);
        } else {
            UserModule.getInstance().loginOffline(user, callBack);
        }
    }

    private void showTips(String text) {
        // Failures are shown in a centred tips window titled with the login-failed string.
        CenterWindowTips tips = new CenterWindowTips(this);
        tips.setTitleStr(getString(R.string.m01_login_login_fail));
        tips.setContentStr(text);
        tips.show();
    }
}
