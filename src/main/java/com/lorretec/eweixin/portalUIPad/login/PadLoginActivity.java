/*
 * Runs the pad login screen from launch until the main screen opens. childOnCreate shows a waiting
 * layout, builds a three-page guide overlay and polls every 50 ms until the engine reports ready.
 * checkDeviceStateAndShowView then registers the broadcast receivers and branches on the device
 * authorization state: auto login for a bound user, background device authorization, the
 * server-settings screen, or a restart hint. Engine callbacks, the authorization thread and
 * broadcasts post codes to innerHander, which updates the UI on the main thread. Fields such as
 * isFristLoginOrNot, mPwdString and mDeviceAuthRst carry state between these paths.
 */
package com.lorretec.eweixin.portalUIPad.login;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.config.Config;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.EngineService;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.interfaceLayer.DeviceManagerInterface.DeviceAuthedFlag;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.device.DeviceInfo;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.engine.stats.ActionStats;
import com.lorretec.easymi.engine.stats.StatsManager;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.easymi.portal.device.DeviceModule;
import com.lorretec.easymi.portal.hint.HintMsg;
import com.lorretec.easymi.portal.user.UserModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.lorretec.eweixin.portalUI.setting.CenterWindowTips;
import com.lorretec.eweixin.portalUI.system.LockHintActivity;
import com.lorretec.eweixin.portalUI.system.RestartHintActivity;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.lorretec.eweixin.portalUI.utils.CustomLoadDialog;
import com.lorretec.eweixin.portalUIPad.main.PadKKMainActivity;
import com.lorretec.eweixin.portalUIPad.system.PadRestartHintActivity;
import com.lorretec.eweixin.portalUIPad.utils.PadCenterMenu;
import com.lorretec.eweixin.portalUIPad.utils.PadMoreSettingPopuView;
import com.lorretec.eweixin.portalUIPad.utils.PadNormalDialog;
import com.lorretec.eweixin.util.InputMethodUtil;
import com.lorretec.eweixin.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class PadLoginActivity extends EWeixinManagedActivity{
    private static final String TAG = "PadLoginActivity";

    /**
     * Message "what" codes dispatched by innerHander. Their values are all different from each
     * other and from GET_AUTH_TYPE, so one switch can tell them apart; the login-result codes
     * carry the engine return code in arg1.
     */
    public static final int OFFLINELOGIN_CALLBACK=0; //离线登录回调
    public static final int ONLINELOGIN_CALLBACK=3; //在线登录回调
    public static final int USER_FORCE_LOGINOUT_BY_SERVER=4;
    public static final int USER_LOGINOUT_BY_SELF=5;
    public static final int USER_LOGINONLINE_PWD_ERROR=6;
    public static final int AUTO_OFFLINELOGIN_CALLBACK=7;
    public static final int USER_LOGINONLINE_LICENSE_EXPIRED=11;
    public static final int SHOW_LOGIN_VIEW=8;
    public static final int USER_LEAVE_JOB=12;
    public static final int INTERNAL_ERROR=13;
    public static final int REFRESH_USER_ICON=9;
    public static final int SCROLL_BOTTOM=10;
    /**
     * Request code for startActivityForResult on the server-settings screen; onActivityResult only
     * acts when this code comes back with RESULT_OK.
     */
    private static final int GET_AUTH_TYPE = 88;
    public static final int WHITE_LIST_ERR=14;
    public static final int REMOVE_WELCOME_PAGE=15;
    public static final int SHOW_SELECT_USER=16;

    public static final int DEVICEAUTH_CALLBACK_RESULT=17;

    public static  boolean  releaseFlag=true;
    private PadMoreSettingPopuView moreSettingView;

    /**
     * These three flags are copied onto every User built by offLineLogin and onLineLogin. Nothing
     * in this class assigns them, so each manual login submits save-password off, auto-login off
     * and remember-name on.
     */
    private boolean isRmPass=false;     //是否保存密码 默认值为不保存
    private boolean isAutoLogin=false;  //是否自动登录 默认值为不自动登录
    private boolean isRemUser=true;     //是否保存用户名 默认值为保存

    /**
     * Loaded by settingAuthorization; when it equals "YH" the login click also requires a non-null
     * user domain from DeviceManager.
     */
    private String auth_domains_style;

    /**
     * Last known command-connection state, updated by the cmdConnStateChange broadcast and re-read
     * from CommunicatorManager on each login click to choose online or offline login.
     */
    private ConnState connState;
    private InnerReceiver receiver;
    private ConneAndUserStateBroadcastReceiver statusReceiver;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;

    private EditText userName, userPass;
    private ImageView userHeadIcon;
    private TextView mSetting_more;
    private TextView mFindPassword;
    private TextView mPadServerSetting;
    private Context mContext;

    private Button login_btn;

    private KeyboardUtil keyBoardUtil;

    private String shareUrl; //外部调用eweixin传进来的分享链接地址
    private ArrayList<View> mViewList;

    /**
     * When the custom keyboard is active the field only shows asterisks and the real password
     * lives in mPwdString; processPasswardFlag marks the text change caused by writing the mask
     * back, so the watcher skips it once.
     */
    private boolean processPasswardFlag = false;
    private String mPwdString = "";

    /**
     * Set on a login click and cleared in the engine callbacks, so repeated taps while a login is
     * running are ignored.
     */
    private boolean doingLogin = false; //是否正在登录逻辑，

    private PopupWindow selectUsername;     //右侧下拉框选择
    private User[] users;
    private LinearLayout userLayout;
    private LinearLayout user_name_layout;

    /**
     * Gates the no-argument setContentView(): contentView replaces the current layout only while
     * this is true. The silent auto-login path sets it false so the waiting layout stays on
     * screen.
     */
    private boolean isFristLoginOrNot = false;

    private boolean  windowHasShow=false;
    /**
     * Set when the guide must wait until the login layout exists; InnerReceiver adds the overlay
     * on "kk.portal_ui_load_finished" and clears the flag so it is shown once.
     */
    private boolean startNewFeatureFlag = false;
    /**
     * Collects the outcome of automatic device authorization across the background thread, the
     * guide overlay and the result message; dealDeviceAuthRstLogic reads it to pick the next
     * screen.
     */
    private PadDeviceAuthResult mDeviceAuthRst = new PadDeviceAuthResult();
    /**
     * Filled by canDeviceAuth only when it returns true, then handed to openDeviceAuthThread.
     */
    private String mEndpoint = "";
    private String mPort = "";
    /**
     * True when the guide overlay was added at once; the authorization result then waits until the
     * user taps the last guide page.
     */
    private boolean isShowGuide = false;
    /**
     * Both start true, so the login button starts disabled; the text watchers and setCurrentUser
     * update them and call setupLoginButton.
     */
    boolean userNameEmptyFlag = true;
    boolean  passwordEmptyFlag = true;
    /**
     * 等待引擎就绪后检查设备状态并显示界面
     */
    private Runnable showLoginViewTask = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 50 ms until the engine is ready, so
            // checkDeviceStateAndShowView runs once, only after engine data can be read. onDestroy
            // removes any pending post.
            EasyMIApplication app = (EasyMIApplication) getApplication();
            if (app.isEngineRead()) {
                checkDeviceStateAndShowView();
            } else {
                innerHander.postDelayed(showLoginViewTask, 50);
            }
        }
    };
    /**
     * Created on the main thread together with the activity, so messages sent from engine
     * callbacks or the authorization thread are handled on the main thread, where views may be
     * touched.
     */
    private Handler innerHander = new Handler()
    {
        public void handleMessage(Message msg) {
            // For login callbacks arg1 is the engine return code: 0 is success, anything else
            // picks a hint from HintMsg.
            final int arg1 = msg.arg1;
            switch (msg.what) {
                case OFFLINELOGIN_CALLBACK://离线登录返回
                    CustomLoadDialog.dismissLoadingDialog();
                    if(arg1== 0)
                    {
                        Intent intent = new Intent(PadLoginActivity.this, PadKKMainActivity.class);
                        intent.putExtra("shareUrl", shareUrl);
                        // The main screen is opened only when the device environment check passes.
                        // shareUrl is cleared either way, so a shared link is passed on to the
                        // main screen at most once.
                        if(DeviceModule.getInstance().checkDeviceAuthed() != DeviceAuthedFlag.BAD_DEVICE_ENV){
                            startActivity(intent);
                        }
                        shareUrl = null;
                    }else{
                        // Return codes 301 and 310 also wipe the typed password, in both the
                        // hidden copy and the visible field, so the user must enter it again.
                        if(arg1==301 || arg1==310){
                            mPwdString = "";
                            userPass.setText("");
                        }
                        // Offline results look up their text under GROUP_LOGIN_OFFLINE and online results
                        // under GROUP_LOGIN_ONLINE. The same arg1 can therefore map to different hints.
                        String hint=HintMsg.getInstance().getHint(HintMsg.GROUP_LOGIN_OFFLINE,arg1);
                        PadNormalDialog.Builder builder1 = new PadNormalDialog.Builder(PadLoginActivity.this);
                        builder1.setMessage(hint);
                        builder1.setTitle(getResources().getString(R.string.m01_login_login_fail));
                        builder1.create().setCanceledOnTouchOutside(false);
                        builder1.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                return;
                            }
                        });
                        builder1.create().show();

                        // Forces the login layout onto the screen; without it, a failed attempt
                        // from a path that left the waiting layout visible would leave no way to
                        // retry.
                        isFristLoginOrNot = true;
                        setContentView();
                    }
                    break;
                case ONLINELOGIN_CALLBACK://在线登录处理
                    CustomLoadDialog.dismissLoadingDialog();
                    if (arg1 == 0)
                    {
                        Intent intent = new Intent(PadLoginActivity.this, PadKKMainActivity.class);
                        intent.putExtra("shareUrl", shareUrl);
                        if(DeviceModule.getInstance().checkDeviceAuthed() != DeviceAuthedFlag.BAD_DEVICE_ENV){
                            startActivity(intent);
                        }
                        shareUrl = null;
                        android.util.Log.e("===","LoginActivity.startActivity");
                    }else{
                        if(arg1==301 || arg1==310){
                            mPwdString = "";
                            userPass.setText("");
                        }
                        String hint=HintMsg.getInstance().getHint(HintMsg.GROUP_LOGIN_ONLINE,arg1);
                        PadNormalDialog.Builder builder1 = new PadNormalDialog.Builder(PadLoginActivity.this);
                        builder1.setMessage(hint);
                        builder1.setTitle(getResources().getString(R.string.m01_login_login_fail));
                        builder1.create().setCanceledOnTouchOutside(false);
                        builder1.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                return;
                            }
                        });
                        builder1.create().show();
                    }
                    break;
                // Kicked by the server. Unlike the self-logout case, the dropdown list is not
                // rebuilt here; only the fields are refilled.
                case USER_FORCE_LOGINOUT_BY_SERVER:
                    //被踢掉线1.弹个提示
                    mPwdString = "";
                    PadNormalDialog.Builder builder2 = new PadNormalDialog.Builder(PadLoginActivity.this);
                    builder2.setMessage(getResources().getString(R.string.m01_login_login_prompt_kicked_offine));
                    builder2.setTitle(getResources().getString(R.string.m01_login_login_fail));
                    builder2.create().setCanceledOnTouchOutside(false);
                    builder2.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            return;
                        }
                    });
                    builder2.create().show();
                    // The first remembered user is preselected; with no remembered users both
                    // fields are cleared. setCurrentUser needs the widgets found by showLoginView,
                    // so this relies on showLoginView having already run.
                    User[] users1 = UserModule.getInstance().getRememberNameUsers();
                    if(users1.length > 0){
                        setCurrentUser(users1[0]);
                    }else{
                        setCurrentUser(null);
                    }
                    isFristLoginOrNot = true;
                    setContentView();
                    break;
                case USER_LOGINOUT_BY_SELF://自己主动退出
                    //登录ui中，弹出窗口，显示登录界面
                    mPwdString = "";
                    // Remembered users are read again and the dropdown rebuilt, so the list
                    // matches the engine state after logout.
                    users = UserModule.getInstance().getRememberNameUsers();
                    initPopupSelectUser(users);
                    if(users.length > 0){
                        setCurrentUser(users[0]);
                    }else{
                        setCurrentUser(null);
                    }
                    isFristLoginOrNot = true;
                    com.lorretec.common.log.Log.error(TAG,"setContentView()    USER_LOGINOUT_BY_SELF");
                    setContentView();
                    /**
                     * 每次要显示登录界面时，更新一下虚拟键盘信息
                     */
                    if(ConfigManager.getInstance().getGlobalBooleanConfig("kk_mobile_custom_keyboard", false)){
                        if(keyBoardUtil == null){
                            keyBoardUtil = new KeyboardUtil(PadLoginActivity.this, PadLoginActivity.this);
                            setEditTextTouchEvent(userPass);
                        }
                        if (keyBoardUtil != null) {
                            keyBoardUtil.setKeyboardRandom(ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_mobile_keyboard_random", false));
                        }
                    }
                    break;
                // Same recovery as logout, with a password-timeout message: the dropdown is
                // refreshed, the first remembered user is preselected and the login layout is
                // shown.
                case USER_LOGINONLINE_PWD_ERROR://密码错误返回处理
                    mPwdString = "";
                    PadNormalDialog.Builder builder3 = new PadNormalDialog.Builder(PadLoginActivity.this);
                    builder3.setMessage(getResources().getString(R.string.m01_login_login_prompt_pwd_time_out));
                    builder3.setTitle(getResources().getString(R.string.m01_login_login_fail));
                    builder3.create().setCanceledOnTouchOutside(false);
                    builder3.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            return;
                        }
                    });
                    builder3.create().show();
                    users = UserModule.getInstance().getRememberNameUsers();
                    initPopupSelectUser(users);
                    if(users.length > 0){
                        setCurrentUser(users[0]);
                    }else{
                        setCurrentUser(null);
                    }
                    isFristLoginOrNot = true;
                    setContentView();
                    break;
                // License-expired result: shows a dialog, refreshes the remembered users and
                // returns to the login layout.
                case USER_LOGINONLINE_LICENSE_EXPIRED://该帐号软件授权过期回调
                    PadNormalDialog.Builder builder4 = new PadNormalDialog.Builder(PadLoginActivity.this);
                    builder4.setMessage(getResources().getString(R.string.m01_login_login_prompt_license_expired));
                    builder4.setTitle(getResources().getString(R.string.m01_login_login_fail));
                    builder4.create().setCanceledOnTouchOutside(false);
                    builder4.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder4.create().show();
                    users = UserModule.getInstance().getRememberNameUsers();
                    initPopupSelectUser(users);
                    if(users.length > 0){
                        setCurrentUser(users[0]);
                    }else{
                        setCurrentUser(null);
                    }
                    isFristLoginOrNot = true;
                    setContentView();
                    break;
                // Result of the silent login started in checkDeviceStateAndShowView. On success
                // with an unlocked device the main screen opens with the "offline_logine" extra;
                // with a locked device nothing happens here and onWindowFocusChanged shows the
                // lock hint.
                case AUTO_OFFLINELOGIN_CALLBACK:
                    CustomLoadDialog.dismissLoadingDialog();
                    if (arg1 == 0)
                    {
                        if(!DeviceModule.getInstance().isDeviceLocked()){
                            //如果设备没有被锁，进入主界面。否则留下外层界面
                            Intent intent = new Intent(PadLoginActivity.this, PadKKMainActivity.class);
                            intent.putExtra("shareUrl", shareUrl);
                            intent.putExtra("offline_logine", true);
                            if(DeviceModule.getInstance().checkDeviceAuthed() != DeviceAuthedFlag.BAD_DEVICE_ENV){
                                startActivity(intent);
                            }
                            // Wires the login widgets on contentView behind the main screen.
                            // isFristLoginOrNot is still false here, so the layout is not swapped,
                            // but later logout messages find the fields set up.
                            showLoginView();
                            shareUrl = null;
                        }
                    }else
                    {
                        if(arg1==301 || arg1==310){
                            mPwdString = "";
                            userPass.setText("");
                        }
                        // 显示规定样式的提示信息
                        String hint="";
                        hint=HintMsg.getInstance().getHint(HintMsg.GROUP_LOGIN_OFFLINE,arg1);

                        PadNormalDialog.Builder builder1 = new PadNormalDialog.Builder(PadLoginActivity.this);
                        builder1.setMessage(hint);
                        builder1.setTitle(getResources().getString(R.string.m01_login_login_fail));
                        builder1.create().setCanceledOnTouchOutside(false);
                        builder1.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                return;
                            }
                        });
                        builder1.create().show();
                        isFristLoginOrNot = true;
                        setContentView();
                    }
                    break;
                case SHOW_LOGIN_VIEW:
                    showLoginView();
                    break;
                case REFRESH_USER_ICON:
                    changeIcon();
                    break;
                // Expects msg.obj to be a ScrollView and arg1 the vertical offset to scroll it to.
                case SCROLL_BOTTOM:  //scrollView滑动到低端
                    ScrollView scroller = (ScrollView)msg.obj;
                    scroller.scrollTo(0, msg.arg1);
                    break;
                // Account-abnormal result: dialog, refreshed remembered users, first one
                // preselected, and the login layout.
                case USER_LEAVE_JOB://员工离职处理
                    PadNormalDialog.Builder builder5 = new PadNormalDialog.Builder(PadLoginActivity.this);
                    builder5.setMessage(getResources().getString(R.string.m01_login_login_prompt_account_abnormal));
                    builder5.setTitle(getResources().getString(R.string.m01_login_login_fail));
                    builder5.create().setCanceledOnTouchOutside(false);
                    builder5.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder5.create().show();
                    users = UserModule.getInstance().getRememberNameUsers();
                    initPopupSelectUser(users);
                    if(users.length > 0){
                        setCurrentUser(users[0]);
                    }else{
                        setCurrentUser(null);
                    }
                    isFristLoginOrNot = true;
                    setContentView();
                    break;
                // Internal-error result follows the same recovery steps as the account-abnormal
                // case, with its own message.
                case INTERNAL_ERROR: //内部错误
                    PadNormalDialog.Builder builder6 = new PadNormalDialog.Builder(PadLoginActivity.this);
                    builder6.setMessage(getResources().getString(R.string.m01_login_login_prompt_internal_error));
                    builder6.setTitle(getResources().getString(R.string.m01_login_login_fail));
                    builder6.create().setCanceledOnTouchOutside(false);
                    builder6.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder6.create().show();
                    users = UserModule.getInstance().getRememberNameUsers();
                    initPopupSelectUser(users);
                    if(users.length > 0){
                        setCurrentUser(users[0]);
                    }else{
                        setCurrentUser(null);
                    }
                    isFristLoginOrNot = true;
                    setContentView();
                    break;
                // White-list failure clears the hidden password and refills the name from the
                // first remembered user without rebuilding the dropdown.
                case WHITE_LIST_ERR: //白名单校验出错
                    mPwdString = "";
                    PadNormalDialog.Builder builder8 = new PadNormalDialog.Builder(PadLoginActivity.this);
                    builder8.setMessage(getResources().getString(R.string.m01_login_result_325));
                    builder8.setTitle(getResources().getString(R.string.m01_login_login_fail));
                    builder8.create().setCanceledOnTouchOutside(false);
                    builder8.setPositiveButton(getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            return;
                        }
                    });
                    builder8.create().show();
                    User[] users2 = UserModule.getInstance().getRememberNameUsers();
                    if(users2.length > 0){
                        setCurrentUser(users2[0]);
                    }else{
                        setCurrentUser(null);
                    }
                    isFristLoginOrNot = true;
                    setContentView();
                    break;
                // Requires the overlay to still be attached to windowManager; the reference is
                // dropped afterwards so the overlay is not removed twice.
                case REMOVE_WELCOME_PAGE: //移除操作指南页
                    windowManager.removeViewImmediate(welcomeLayout);
                    windowManager = null;
                    break;
                // Posted 50 ms after the arrow tap so the soft keyboard is hidden before the
                // dropdown is anchored under the name row.
                case SHOW_SELECT_USER:
                    if(selectUsername != null && user_name_layout != null)
                        selectUsername.showAsDropDown(user_name_layout);
                    break;
                // arg1 is the code from setServerAddress; 0 counts as success. With style "YH" the
                // result is marked isYH; otherwise, if binding is enabled and the network is up,
                // an empty bound-user list sets isNeedBind.
                case DEVICEAUTH_CALLBACK_RESULT:
                    int result = msg.arg1;
                    mDeviceAuthRst.isDeviceAuthFinish = true;
                    if(result == 0){
                        //自动授权成功
                        mDeviceAuthRst.isSuccess = true;
                        if("YH".equals(ConfigManager.getInstance().getGlobalConfig("kk_config_device_auth_style"))) {
                            mDeviceAuthRst.isYH = true;
                        } else{
                            //自动授权，绑定人员
                            String bind_mode = ConfigManager.getInstance().getGlobalConfig("kk_config_device_bind_mode");
                            // A null or "0" bind mode skips the check. isNeedBind is only set when
                            // the returned array is non-null and empty, so a null array or no
                            // network leaves it false.
                            if(bind_mode != null && !"0".equals(bind_mode)){
                                if(NetworkUtil.CheckNetWork(PadLoginActivity.this)){
                                    int[] userIDs = DeviceManager.getInstance().getDeviceBindUsers(DeviceManager.getInstance().getDeviceID());
                                    if (userIDs != null) {
                                        if(userIDs.length == 0){
                                            //设备未绑定人员，需要绑定
                                            mDeviceAuthRst.isNeedBind = true;
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        mDeviceAuthRst.isSuccess = false;
                    }
                    CustomLoadDialog.dismissLoadingDialog();
                    // With the guide showing, the result is acted on now only if the user already
                    // tapped the last page. Otherwise the tap handler acts later, since
                    // isDeviceAuthFinish is now true. The overlay is removed 500 ms after acting.
                    if (isShowGuide) {
                        if(isClickWelcome){
                            dealDeviceAuthRstLogic(mDeviceAuthRst);
                            Message childMsg = innerHander.obtainMessage(REMOVE_WELCOME_PAGE);
                            innerHander.sendMessageDelayed(childMsg, 500);
                        }
                    }else{
                        dealDeviceAuthRstLogic(mDeviceAuthRst);
                    }
                    break;
            }
        }
    };

    /**
     * Full-screen guide overlay, added through windowManager as a separate window above the
     * activity instead of through setContentView.
     */
    LinearLayout welcomeLayout;

    /**
     * Obtained in childOnCreate, replaced by the current activity's manager when the guide is
     * deferred, and set to null once the overlay is removed.
     */
    WindowManager windowManager;
    WindowManager.LayoutParams params;

    @Override
    protected void childOnCreate() {
        // Order matters: the guide overlay and window params are built before
        // checkDeviceStateAndShowView can add them, and the polling task is posted before the
        // engine service is started.
        super.childOnCreate();
        android.util.Log.i(TAG,"LoginActivity onCreate()");
        DeviceInfo.setPixel(this);
        // 获取windowManager
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.windowAnimations = android.R.style.Animation_Toast;//设置窗口动画效果

        welcomeLayout = new LinearLayout(this);
        // 添加ViewPager
        ViewPager viewPager = new ViewPager(this);
        mViewList = new ArrayList<>();

        //将要分页显示的View装入数组中
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.pad_guide_1, null);
        View view2 = mLi.inflate(R.layout.pad_guide_2, null);
        View view3 = mLi.inflate(R.layout.pad_guide_3, null);
        TextView mGuide_3_text = (TextView) view3.findViewById(R.id.widget_block_content);
        // Tap on the last guide page. While automatic authorization is still running, only a
        // loading dialog is shown and DEVICEAUTH_CALLBACK_RESULT finishes the job; otherwise the
        // overlay is removed and the stored result decides the next screen. Without automatic
        // authorization that means the server-settings screen.
        mGuide_3_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickWelcome = true;
                if (mDeviceAuthRst.isUseDeviceAuth && !mDeviceAuthRst.isDeviceAuthFinish) {
                    CustomLoadDialog.showLoadDialog(mContext, getResources().getString(R.string.m01_str_common_load_link_wait), false);
                }else {
                    windowManager.removeViewImmediate(welcomeLayout);
                    windowManager = null;
                    dealDeviceAuthRstLogic(mDeviceAuthRst);
                }
            }
        });
        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);

        //配置适配器
        viewPager.setAdapter(new GuideViewPagerAdapter(mViewList));
        welcomeLayout.addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The waiting layout stays until a code path calls setContentView() with isFristLoginOrNot
        // true.
        setContentView(R.layout.welcome_view);

        // mContext must be set before initPopupSelectUser or the guide tap handler use it; both
        // run only after the polling task fires.
        mContext = this;

        innerHander.postDelayed(showLoginViewTask, 50);
        LinearLayout wait_layout = (LinearLayout) findViewById(R.id.wait_layout);
        wait_layout.setBackgroundResource(R.drawable.pad_welcome_jd);
        //引擎未就绪时启动引擎服务
        EasyMIApplication app = (EasyMIApplication) getApplication();
        // The engine service is started only when the engine is not yet ready; the polling task
        // posted above then waits for it.
        if (!app.isEngineRead()) {
            Intent intent = new Intent(this, EngineService.class);
            startService(intent);
        }
    }

    /**
     * Needs the widgets bound by showLoginView. Clearing the password fires its text watcher,
     * which resets the hidden password and marks it empty, so the button ends up disabled until a
     * password is typed.
     */
    private void setCurrentUser(User u){
        if(u != null){
            userName.setText(u.getUserName());
            userNameEmptyFlag = false;
            userPass.setText("");
        }else{
            userName.setText("");
            userPass.setText("");
            userNameEmptyFlag = true;
        }
        setupLoginButton();
    }

    private boolean isClickWelcome;

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // Runs on every focus gain. While the device stays locked, each return to this screen
        // starts LockHintActivity again and marks the login layout for display.
        windowHasShow=hasFocus;

        if(hasFocus) {
            if (DeviceModule.getInstance().isDeviceLocked()) {
                /**
                 * 设备被锁，显示锁定提示
                 */
                Intent intent = new Intent(this, LockHintActivity.class);
                ActivityManager.getInstance().startActivity(intent);
                isFristLoginOrNot = true;
            }
        }
    }

    /**
     * 首先检查设备的授权状态
     * 如果需要走授权界面，需要确保当前没有授权图，然后跳转到授权界面
     * 如果走自动授权，弹出开场动画（确保不走图片了），往服务器请求认证，弹出loading
     * 如果已经授权，且作为离线登录，跳转到主界面。否则显示登录界面
     *
     */
    private void checkDeviceStateAndShowView() {
        // HintMsg must be initialized before the login handlers look up failure hints.
        HintMsg.getInstance().init(this);
        //注册监听登录状态相关广播
        statusReceiver = new ConneAndUserStateBroadcastReceiver();
        // 创建IntentFilter
        IntentFilter filter = new IntentFilter();
        // 指定BroadcastReceiver监听的Action
        filter.addAction("EWeixin.KK.easyMI.cmdConnStateChange");
        filter.addAction("EWeixin.KK.easyMI.userStateChange");
        filter.addAction("EWeixin.KK.easyMI.deviceUnLock");
        filter.addAction("EWeixin.KK.easyMI.refreshConfigFromServerSucc");
        // 注册BroadcastReceiver
        registerReceiver(statusReceiver, filter, Constants.KK_BC_SECURE, null);

        //监听是否显示了操作指南页
        receiver = new InnerReceiver();
        IntentFilter filterhintor = new IntentFilter();
        filterhintor.addAction("EWeixin.KK.eweixin.corpiconChange");
        filterhintor.addAction("kk.portal_ui_load_finished");
        //注册BroadcastReceiver
        registerReceiver(receiver, filterhintor, Constants.KK_BC_SECURE, null);

        // Guide placement has three cases: a bound device user, or a non-auto mode on an
        // unauthorized device, defers it until the login layout is loaded; any other case adds it
        // now and sets isShowGuide.
        boolean needToInnitStart = ClientUpdateModule.getInstance().checkShowWelcome(this);
        // authMode defaults to 0 when the Engine module has no value.
        int authMode = Config.getInstance().getMoudle("Engine").getIntItem("authMode", 0);
        DeviceAuthedFlag isAuth = DeviceModule.getInstance().checkDeviceAuthed();
        if (needToInnitStart) {
            String userId = DeviceManager.getInstance().getDeviceUserId();
            // 启动引导页
            if (userId != null) {
                //在登录页加载完成后再启动引导页
                startNewFeatureFlag = true;
            } else if (authMode == 0 && isAuth == DeviceAuthedFlag.DEVICE_NOT_AUTHED) {
                //非自动授权且设备未授权，在登录页加载完成后再启动引导页
                startNewFeatureFlag = true;
            } else {
                isShowGuide = true;
                windowManager.addView(welcomeLayout, params);
            }
        }

        // Inflated once; every later findViewById for the login widgets goes through contentView,
        // whether or not it is on screen.
        contentView = View.inflate(this, R.layout.pad_m01_login_activity, null);
        if (isAuth == DeviceAuthedFlag.DEVICE_AUTHED) {
            String deviceUserID = DeviceManager.getInstance().getDeviceUserId();
            android.util.Log.e(TAG, "DeviceUserID = " + deviceUserID);
            if (deviceUserID == null) {
                //如果绑定用户为空，走登录界面
                isFristLoginOrNot = true;
                showLoginView();
            } else {
                // The stored id may be numeric or an account name. For example "1024" parses to
                // 1024, while "someName" fails to parse and is looked up by user name; if no such
                // user exists the id stays -1.
                int deviceUserId = -1;
                try {
                    deviceUserId = Integer.parseInt(deviceUserID);
                } catch (Exception e) {
                    //保存的是帐号名时，需要转成用户ID
                    User u = UserManager.getInstance().getUserByUserName(deviceUserID);
                    if (u != null) {
                        deviceUserId = u.getUserId();
                    }
                }
                isFristLoginOrNot = false;
                setContentView();
                User user = UserManager.getInstance().getUserByID(deviceUserId);
                android.util.Log.e(TAG, "user " + user);
                String isAutoLogin = ConfigManager.getInstance().getGlobalConfig("kk_mobile_save_pwd");
                android.util.Log.e(TAG, "isAutoLogin " + isAutoLogin);
                // Auto login runs only when the user is found and kk_mobile_save_pwd is missing or
                // "1". A null config proceeds with auto login; "0" shows the login view instead.
                if (user == null || (isAutoLogin != null && !isAutoLogin.equals("1"))) {
                    //如果无带登录的绑定用户，走登录界面
                    isFristLoginOrNot = true;
                    showLoginView();
                } else {
                    // The user is submitted through loginOffline but marked ONLINE_LOGIN.
                    user.setLoginType(User.LoginType.ONLINE_LOGIN);
                    //授权了走离线登录，在点击登录的时候，改成在线登录
                    android.util.Log.e(TAG, "user " + user.getUserName() + user.getUserId());
                    if (user.getLoginNameForShow().equals("")) {
                        user.setLoginNameForShow(user.getUserName());
                    }
                    // The callback may arrive on another thread, so only the return code and
                    // object are posted to innerHander as AUTO_OFFLINELOGIN_CALLBACK.
                    UserModule.getInstance().loginOffline(user, new DEngineCallBack() {
                        @Override
                        public void callBack(int retCode, Object obj) {
                            Message mMessage = innerHander.obtainMessage();
                            mMessage.what = AUTO_OFFLINELOGIN_CALLBACK;
                            mMessage.arg1 = retCode;
                            mMessage.obj = obj;
                            innerHander.sendMessage(mMessage);
                        }
                    });
                    StatsManager.writeActionStats(new ActionStats(user.getUserId(), "" + System.currentTimeMillis(), ActionStats.SceneType.PORT, ActionStats.SceneAction.AUTOLOGIN, "", ""));
                }
            }

        } else if (isAuth == DeviceAuthedFlag.DEVICE_NOT_AUTHED) {
            isFristLoginOrNot = true;
            // canDeviceAuth also stores the parsed endpoint and port used by openDeviceAuthThread.
            if (canDeviceAuth()) {
                //走自动授权逻辑
                Log.d(TAG, "自动授权逻辑");
                mDeviceAuthRst.isUseDeviceAuth = true;
                openDeviceAuthThread(mEndpoint, mPort);
                // With the guide visible the overlay covers the wait, so the loading dialog is
                // shown only when there is no guide.
                if (!isShowGuide) {
                    Log.d(TAG, "不需要引导页，转圈");
                    CustomLoadDialog.showLoadDialog(this, getResources().getString(R.string.m01_str_common_load_link_wait), false);
                }
            } else {
                mDeviceAuthRst.isUseDeviceAuth = false;
                //走以前的授权逻辑，跳转到授权界面
                if (!needToInnitStart) {
                    Log.d(TAG, "非自动授权且不需要引导页");
                    Intent intent = new Intent(this, PadIndexServerSettingActivity.class);
                    startActivityForResult(intent, GET_AUTH_TYPE);
                } else {
                    Log.d(TAG, "需要进行授权，要等授权界面加载完毕后，才判断是否需要启动开场活动，保持原来的逻辑");
                    if (startNewFeatureFlag) {
                        isFristLoginOrNot = true;
                        showLoginView();
                    }
                }
            }
        } else if (isAuth == DeviceAuthedFlag.DEVICE_DATA_CLEARED) {
            //设备数据被清掉的处理
            Intent intent = new Intent(this, RestartHintActivity.class);
            intent.putExtra("hintMsg", getResources().getString(R.string.m01_login_login_prompt_device_data_cleared));
            startActivity(intent);
            isFristLoginOrNot = true;
            setContentView();
        }else if (isAuth == DeviceAuthedFlag.DEVICE_RESETED) {
            //设备被重置的处理
            Intent intent = new Intent(this, RestartHintActivity.class);
            intent.putExtra("hintMsg", getResources().getString(R.string.m01_login_login_prompt_device_reseted));
            startActivity(intent);
            isFristLoginOrNot = true;
            setContentView();

        }else if(isAuth ==  DeviceAuthedFlag.BAD_DEVICE_ENV){
            // The broadcast argument is true when the root check is not enabled; the config value
            // "1" means enabled.
            String isCheckDeviceRoot = ConfigManager.getInstance().getGlobalConfig("kk_mobile_check_device_root");
            BroadcastSender.getInstance().sendDeviceRootedBC(!"1".equals(isCheckDeviceRoot));
            //未开启root检查时，显示登录界面
            if(!"1".equals(isCheckDeviceRoot)){
                isFristLoginOrNot = true;
                setContentView();
            }
        }else{    //非法锁定
            Intent intent = new Intent(this, RestartHintActivity.class);
            intent.putExtra("hintMsg", getResources().getString(R.string.m01_login_login_prompt_lawlessness));
            startActivity(intent);
            isFristLoginOrNot = true;
            setContentView();
        }
    }

    private View contentView;

    /**
     * Calling this with isFristLoginOrNot false does nothing, which keeps the waiting layout
     * during silent auto login.
     */
    private void setContentView() {
        com.lorretec.common.log.Log.error(TAG,"setContentView()");
        com.lorretec.common.log.Log.error(TAG,"isFristLoginOrNot:"+isFristLoginOrNot);
        if (isFristLoginOrNot) {
            setContentView(contentView);
        }
    }

    /**
     * Requires login_btn, so it can only run after showLoginView has found the button.
     */
    void setupLoginButton()
    {
        if (!userNameEmptyFlag && !passwordEmptyFlag) {
            login_btn.setEnabled(true);
            login_btn.setBackgroundResource(R.drawable.common_button);
        } else {
            login_btn.setEnabled(false);
            login_btn.setBackgroundResource(R.drawable.common_button_shape_not_enable);
        }
    }

    /**
     * 显示登录界面
     */
    private void showLoginView() {
        // Binds every login widget on contentView, attaches listeners, sets the button state and
        // wires the settings menu. The layout becomes visible only if isFristLoginOrNot is true.
        setContentView();
        userHeadIcon = (ImageView) contentView.findViewById(R.id.qr_code_iv);
        changeIcon();
        users = UserModule.getInstance().getRememberNameUsers();
        initPopupSelectUser(users);
        /**
         * 添加点击事件,下拉框显示用户列表
         */
        ImageView userSelectIcon = (ImageView) contentView.findViewById(R.id.user_select);
        userLayout = (LinearLayout) contentView.findViewById(R.id.user_layout);
        user_name_layout = (LinearLayout) contentView.findViewById(R.id.user_name_layout);
        userSelectIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodUtil.hideKeyBroad(PadLoginActivity.this);
                innerHander.sendEmptyMessageDelayed(SHOW_SELECT_USER, 50);

            }
        });
        userName = (EditText) contentView.findViewById(R.id.layout_file);
        userPass = (EditText) contentView.findViewById(R.id.language_space);
        mFindPassword = (TextView) contentView.findViewById(R.id.layout_setting);
        // The find-password link appears only when enabled. An empty URL shows a toast instead of
        // opening the browser.
        if (UserSettingModule.getInstance().isOpenFindPwd()) {
            mFindPassword.setVisibility(View.VISIBLE);
            mFindPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = UserSettingModule.getInstance().getFindPwdUrl();
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(PadLoginActivity.this, "请配置正确的url地址", 1000).show();
                    } else {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        it.setData(content_url);
                        startActivity(it);
                    }
                }
            });
        } else {
            mFindPassword.setVisibility(View.GONE);
        }
        mPadServerSetting = (TextView) contentView.findViewById(R.id.layout_text_size);
        mPadServerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PadLoginActivity.this, PadIndexServerSettingActivity.class);
                startActivity(intent);
            }
        });
        // The custom keyboard is created only when the user must type credentials and the config
        // turns it on; otherwise keyBoardUtil stays null and the password field stores plain text.
        if (isFristLoginOrNot && ConfigManager.getInstance().getGlobalBooleanConfig("kk_mobile_custom_keyboard", false)) {
            android.util.Log.e(TAG, "contentView = " + contentView);
            android.util.Log.e(TAG, "contentView.findViewById(R.id.keyboardView); = " + contentView.findViewById(R.id.tv_support_banks));
            keyBoardUtil = new KeyboardUtil(this, this);
            setEditTextTouchEvent(userPass);
            keyBoardUtil.setKeyboardRandom(ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_mobile_keyboard_random", false));
        }

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the name field changes background with emptiness; the password field keeps
                // its layout style.
                userNameEmptyFlag = editable.toString().equals("");
                if (userNameEmptyFlag) {
                    userName.setBackgroundResource(R.drawable.pad_m01_edit_text_bg_selector);
                } else {
                    userName.setBackgroundResource(R.drawable.pad_m01_edit_text_bg_on);
                }
                setupLoginButton();
            }
        });
        userPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Without the custom keyboard the field text is the password. With it, the field
                // shows asterisks: given "ab" shown as "**", typing c gives "**c", longer than 2,
                // so 'c' is appended to make "abc" and "***" is written back. Deleting to "**"
                // truncates to "ab". Only the field's last character is appended.
                if(keyBoardUtil == null){
                    mPwdString = charSequence.toString();
                    return;
                }
                String inputPwd = userPass.getText().toString();
                // The setText(masked) call below fires this callback again; the flag makes that
                // second call return without touching mPwdString.
                if(processPasswardFlag){
                    processPasswardFlag = false;
                    return;
                }
                if (inputPwd.length() != 0 && !inputPwd.equals("")) {
                    char[] pwdchars = inputPwd.toCharArray();
                    if (pwdchars.length < mPwdString.length()) {
                        mPwdString = mPwdString.substring(0, pwdchars.length);
                    } else {
                        mPwdString += pwdchars[inputPwd.length() - 1];
                    }

                    String masked = "";
                    for (int j = 0; j < inputPwd.length(); j++) {
                        masked += "*";
                    }
                    if (!mPwdString.equals("")) {
                        processPasswardFlag = true;
                        userPass.setText(masked);
                        userPass.setSelection(masked.length());
                    }
                } else {
                    mPwdString = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for the masked text too, so emptiness follows the visible length, which
                // equals the hidden password length.
                passwordEmptyFlag = editable.toString().equals("");
                setupLoginButton();
            }
        });
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Looking up the icon when focus leaves, not on every keystroke, avoids a lookup
                // per character.
                if (!hasFocus) {
                    //使用用户输入的账号名获取对应的头像展示
                    changeUserIcon();
                }
            }
        });
        login_btn = (Button) contentView.findViewById(R.id.setting_smallIcon);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: device authorized, name and password non-empty, user
                // domain present for "YH" style, no login already running. The lowercased name is
                // only used for this check; the login methods re-read the field trimmed but not
                // lowercased.
                if (DeviceManager.getInstance().isDeviceAuthed() != DeviceAuthedFlag.DEVICE_AUTHED) {
                    CenterWindowTips tips =  new CenterWindowTips(PadLoginActivity.this);
                    tips.setContentStr(getResources().getString(R.string.m01_login_login_prompt_not_auth));
                    tips.show();
                    InputMethodUtil.hideKeyBroad(PadLoginActivity.this);
                    return;
                }
                String userNameString = userName.getText().toString().trim().toLowerCase();
                String userPass = mPwdString;
                if (TextUtils.isEmpty(userNameString) || TextUtils.isEmpty(userPass)) {
                    CenterWindowTips tips =  new CenterWindowTips(PadLoginActivity.this);
                    tips.setContentStr(getResources().getString(R.string.m01_login_login_prompt_name_pwd_null));
                    tips.show();
                    InputMethodUtil.hideKeyBroad(PadLoginActivity.this);
                    return;
                }
                String userDmain = DeviceManager.getInstance().getUserDomain();
                if ("YH".equals(auth_domains_style)) {
                    if (userDmain==null) {
                        CenterWindowTips tips =  new CenterWindowTips(PadLoginActivity.this);
                        tips.setContentStr(getResources().getString(R.string.m01_str_login_userdomain_isempty));
                        tips.show();
                        InputMethodUtil.hideKeyBroad(PadLoginActivity.this);
                        return;
                    }
                }
                if (doingLogin) {
                    return;
                }
                doingLogin = true;
                connState = CommunicatorManager.getInstance().getCmdConnectState();

                // Even the offline branch passes true, so both branches submit the user with the
                // ONLINE_LOGIN type.
                if (connState == ConnState.CONNECT) {
                    //目前网络是在线状态，走在线登录逻辑
                    onLineLogin();
                } else {
                    //目前网络不是在线状态，走离线登录逻辑
                    offLineLogin(true);
                }
                InputMethodUtil.hideKeyBroad(PadLoginActivity.this);
            }
        });

        /**
         * 初始化按钮
         */
        setupLoginButton();

        /**
         * 更多前的图标，修改服务器地址等配置
         */
        settingAuthorization();
    }

    /**
     * Runs from showLoginView and onActivityResult, and needs contentView inflated. The menu has
     * two entries; only index 0 acts, opening the server-settings screen.
     */
    private void settingAuthorization() {
        android.util.Log.e("TAG", "settintAuthorization");
        mSetting_more = (TextView) contentView.findViewById(R.id.setting_more);
        auth_domains_style =ConfigManager.getInstance().getGlobalConfig("kk_config_user_auth_domains_style");
        mSetting_more.setVisibility(View.VISIBLE);
        mSetting_more.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                PadCenterMenu mMenu = new PadCenterMenu(PadLoginActivity.this);
                mMenu.setTitle("");
                String[] strMenu = new String[2];
                strMenu[0] = PadLoginActivity.this.getResources().getString(R.string.m05_more_popuwindow_server_setting);
                strMenu[1] = PadLoginActivity.this.getResources().getString(R.string.m05_more_popuwindow_cancel);
                mMenu.generateMenu(strMenu);
                mMenu.setOnItemClickListener(new PadCenterMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        switch (index) {
                            case 0:
                                Intent intent = new Intent(PadLoginActivity.this, PadIndexServerSettingActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        });
    }

    /**
     * @param isOnline 为true时以在线登录类型提交，否则以离线登录类型提交
     */
    private void offLineLogin(boolean isOnline) {
        Log.i(TAG, "offLineLogin()");
        //显示加载框，等待用户登录

        CustomLoadDialog.showLoadDialog(this, getResources().getString(R.string.m01_login_login_prompt_offline_login),false);
        User userCache = UserManager.getInstance().getUserByLoginName(userName.getText().toString().trim());
        String userCacheName = "";
        if (userCache != null) {
            userCacheName = userCache.getUserName();
        }
        User user = new User();
        user.setUserName(userCacheName);
        user.setPassWord(mPwdString);

        user.setAutoLogin(isAutoLogin);
        user.setSavePassWord(isRmPass);
        user.setRememberUSerName(isRemUser);
        user.setLoginNameForShow(userName.getText().toString().trim());
        if(isOnline){
            user.setLoginType(User.LoginType.ONLINE_LOGIN);
        }else{
            user.setLoginType(User.LoginType.OFFLINE_LOGIN);
        }
        UserModule.getInstance().loginOffline(user, new DEngineCallBack() {
            @Override
            public void callBack(int retCode, Object obj) {
                Log.d(TAG,"retCode:"+retCode);
                // doingLogin is released before the result is posted, so a new attempt is possible
                // as soon as the engine answers.
                doingLogin = false;
                Message msg = new Message();
                msg.what = OFFLINELOGIN_CALLBACK;
                msg.arg1 = retCode;
                innerHander.sendMessage(msg);
            }
        });
    }

    /**
     * 在线登录
     */
    private void onLineLogin() {
        Log.i(TAG, "onLineLogin()");
        //显示加载框，等待用户登录
        CustomLoadDialog.showLoadDialog(this, getResources().getString(R.string.m01_login_login_prompt_online_login),false);

        User userCache = UserManager.getInstance().getUserByLoginName(userName.getText().toString().trim());
        String userName = "";
        if (userCache != null) {
            userName = userCache.getUserName();
        }

        User user = new User();
        user.setUserName(userName);
        user.setPassWord(mPwdString);
        user.setSavePassWord(isRmPass);
        user.setAutoLogin(isAutoLogin);
        user.setRememberUSerName(isRemUser);
        user.setLoginType(User.LoginType.ONLINE_LOGIN);
        user.setLoginNameForShow(this.userName.getText().toString().trim());

        UserModule.getInstance().loginOnline(user, new DEngineCallBack(){
            @Override
            public void callBack(int retCode, Object obj) {
                Log.d(TAG,"retCode:"+retCode);
                doingLogin = false;
                Message msg = new Message();
                msg.what = ONLINELOGIN_CALLBACK;
                msg.arg1 = retCode;
                msg.obj = obj;
                innerHander.sendMessage(msg);
            }
        });
    }


    @Override
    protected void onPause() {
        // 500 ms after pausing, the top task is checked. If it belongs to another package whose
        // class name does not contain "auncher" and which is not a system app, a safety warning
        // toast is shown. Any error is logged instead of thrown.
        super.onPause();

        Runnable checkForegroundTask = new Runnable() {
            @Override
            public void run() {
                try {
                    android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<android.app.ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                    android.app.ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
                    ComponentName topActivity = taskInfo.topActivity;

                    android.util.Log.e("===", "foregroundAct:" + topActivity.getPackageName() + "," + topActivity.getClassName());

                    //如果前台不是自己的apk，弹出警告
                    if (!topActivity.getPackageName().equals(getPackageName()) && topActivity.getClassName().indexOf("auncher") == -1) {

                        //系统应用不提示
                        boolean systemAppFlag = false;
                        try {
                            PackageInfo pi = getPackageManager().getPackageInfo(topActivity.getPackageName(), 0);
                            int flags = 0;
                            if (pi != null && pi.applicationInfo != null) {
                                flags = pi.applicationInfo.flags;
                            }
                            android.util.Log.e("===", "PackageInfo:" + pi + ",flag:" + flags);
                            // FLAG_SYSTEM marks apps installed on the system image; those are
                            // exempt from the warning.
                            if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                systemAppFlag = true;
                            }
                        } catch (Exception e) {
                            android.util.Log.e("===", "", e);
                        }
                        if (!systemAppFlag) {
                            Context appContext = PadLoginActivity.this;
                            CustemToast.showToast(appContext, appContext.getResources().getString(R.string.m00_app_name) + appContext.getResources().getString(R.string.m01_login_safe_hint));
                        }
                    }
                } catch (Throwable thr) {
                    android.util.Log.e("===", "", thr);
                }
            }
        };
        innerHander.postDelayed(checkForegroundTask, 500);
    }

    /**
     * 事件监听类
     *
     */
    private class ConneAndUserStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "LoginActivity.ConneAndUserStateBroadcastReceiver.onReceive:" + intent.getAction());
            String action = intent.getAction();
            Message msg;
            if (action.equals("EWeixin.KK.easyMI.cmdConnStateChange")) {
                connState = (ConnState)intent.getSerializableExtra("easyMI.cmdConnState");
            } else if (action.equals("EWeixin.KK.easyMI.userStateChange")) {
                User.UserState us = (User.UserState) intent.getSerializableExtra("easyMI.userState");
                User.StateChangeReason reason = (User.StateChangeReason)intent.getSerializableExtra("easyMI.userStateChangeReason");
                // Only the NO_USER state is handled; the reason picks which recovery message is
                // posted.
                if(us == User.UserState.NO_USER) {
                    if (reason == User.StateChangeReason.Server) {
                        Log.e(TAG, "UserOffline by server!!!");
                        // 被其他人踢下线
                        msg = new Message();
                        msg.what = USER_FORCE_LOGINOUT_BY_SERVER;
                        innerHander.sendMessage(msg);
                    } else if (reason == User.StateChangeReason.User) {
                        msg = new Message();
                        msg.what = USER_LOGINOUT_BY_SELF;
                        innerHander.sendMessage(msg);
                    } else if (reason == User.StateChangeReason.Timeout) {
                        msg = new Message();
                        msg.what = AUTO_OFFLINELOGIN_CALLBACK;
                    } else if (reason == User.StateChangeReason.PwdError) {
                        msg = new Message();
                        msg.what = USER_LOGINONLINE_PWD_ERROR;
                        innerHander.sendMessage(msg);
                    }else if (reason == User.StateChangeReason.UserLeave) {
                        msg = new Message();
                        msg.what = USER_LEAVE_JOB;
                        innerHander.sendMessage(msg);
                    }else if(reason == User.StateChangeReason.LicenseExpired){
                        msg = new Message();
                        msg.what = USER_LOGINONLINE_LICENSE_EXPIRED;
                        innerHander.sendMessage(msg);
                    }else if(reason == User.StateChangeReason.INTERNAL_ERROR){
                    msg = new Message();
                    msg.what = INTERNAL_ERROR;
                    innerHander.sendMessage(msg);
                }else if(reason == User.StateChangeReason.WHITE_LIST_ERR){
                    Log.e(TAG, "UserOffline by while list err!!!");
                    msg = new Message();
                    msg.what = WHITE_LIST_ERR;
                    innerHander.sendMessage(msg);
                }

                }
            } else if(action.equals("EWeixin.KK.easyMI.deviceUnLock")) {
                android.util.Log.e(TAG,"BroadcastSender.ACTION_DEVICEUNLOCK ");
                isFristLoginOrNot = true;
                showLoginView();
            } else if (intent.getAction().equals("EWeixin.KK.easyMI.refreshConfigFromServerSucc")) {
                //全局的配置从服务器刷新成功
                //判断是否显示键盘
                if (ConfigManager.getInstance().getGlobalBooleanConfig("kk_mobile_custom_keyboard", false) && findViewById(R.id.setting_smallIcon) != null) {
                    if(keyBoardUtil == null && isFristLoginOrNot){
                        keyBoardUtil = new KeyboardUtil(PadLoginActivity.this, PadLoginActivity.this);
                        setEditTextTouchEvent(userPass);
                    }
                    if (keyBoardUtil != null) {
                        keyBoardUtil.setKeyboardRandom(ConfigManager.getInstance().getGlobalBooleanConfig("kk_config_mobile_keyboard_random", false));
                    }
                }
                //更新配置了，重新建更多视图
                moreSettingView = new PadMoreSettingPopuView(PadLoginActivity.this);

            }else if (intent.getAction().equals("EWeixin.KK.easyMI.refreshUserConfigFromServerSucc")) {
                moreSettingView = new PadMoreSettingPopuView(PadLoginActivity.this);
            }
        }
    }

    /**
     * 退出Activity
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG,"LoginActivity.onDestroy()");
        // The poll is removed first so it cannot run after destruction. The receivers are
        // unregistered only if checkDeviceStateAndShowView created them, which needs the engine to
        // have become ready.
        innerHander.removeCallbacks(showLoginViewTask);
        if(statusReceiver != null){
            unregisterReceiver(statusReceiver);
        }
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        if(globalLayoutListener != null){
            globalLayoutListener = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化设置用户列表的内容
     *
     * @param users
     */
    private void initPopupSelectUser(User[] users) {
        // Builds a fresh dropdown with one row per remembered user; tapping the name or the row's
        // icon selects that user. An empty array gives an empty list, and the popup width is 365
        // dp.
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(layoutParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(layoutParams);
        for (int i = 0; i < users.length; i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.pad_m01_select_username, null);
            TextView textView = (TextView) view.findViewById(R.id.rl_pay_type);
            LinearLayout ll_delete = (LinearLayout) view.findViewById(R.id.iv_smallIcon);
            // Falls back to the engine user name when no display name was stored.
            String name = users[i].getLoginNameForShow();
            if(name.equals("")){
                name = users[i].getUserName();
            }
            textView.setText(name);
            final User user = users[i];
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 对话框消失
                    selectUsername.dismiss();
                    //设置用户、密码名，及头像
                    setCurrentUser(user);
                    changeUserIcon();
                }
            });
            ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 对话框消失
                    selectUsername.dismiss();
                    setCurrentUser(user);
                    changeUserIcon();
                }
            });
            ll.addView(view);
        }
        sv.addView(ll);

        int w = AndroidUtil.dip2px(mContext, 365);
        selectUsername = new PopupWindow(sv, w, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        selectUsername.setBackgroundDrawable(getResources().getDrawable(R.drawable.pad_m01_select_user_corner));  // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
    }

    /**
     * 显示企业logo
     */
    private void changeIcon() {
        // Without a bound icon view there is nothing to update. A null logo path leaves the
        // current image, an undecodable file shows the default logo, and exceptions are swallowed.
        if (userHeadIcon == null) {
            return;
        }
        try {
            String filePath = DeviceManager.getInstance().getCorpLogoFilepath();
            if (filePath == null) {
                return;
            }
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            if (bm != null) {
                userHeadIcon.setImageBitmap(bm);
            } else {
                userHeadIcon.setImageResource(R.drawable.login_logo);
            }
        } catch (Exception e) {
        }
    }

    private void changeUserIcon(){
        // Per-user icons are used only when kk_mobile_icon_user is "1". An empty name shows the
        // corporate logo again; otherwise the contact's icon is decoded, falling back to the
        // default contact picture.
        String iconDisplay = ConfigManager.getInstance().getGlobalConfig("kk_mobile_icon_user");
        if (iconDisplay==null||!iconDisplay.equals("1")) {
            return;
        }
        if(userHeadIcon == null){
            return;
        }
        String userName = this.userName.getText().toString().trim();
        if(userName == null || userName.equals("")){
            changeIcon();
            return;
        }
        int userId = UserModule.getInstance().getUserIdByName(userName);
        String iconPath = ContactModule.getInstance().getPersonIconPath(userId);
        Bitmap bm = BitmapFactory.decodeFile(iconPath);
        if(bm != null){
            userHeadIcon.setImageBitmap(bm);
        }else{
            userHeadIcon.setImageResource(R.drawable.eweixin_contactor_default);
        }
    }


    /**
     * 添加键盘touch监控事件
     *
     * @param eText
     */
    private void setEditTextTouchEvent(EditText eText) {

        // Hides the system IME and shows the custom keyboard bound to the touched field. Returning
        // false lets the EditText still handle the touch. keyBoardUtil must be created before this
        // listener is attached.
        eText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
                keyBoardUtil.showKeyboard();
                keyBoardUtil.setEditText((EditText) v);
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.v("TAG","onActivityResult");
        // Other request codes and cancelled results are ignored. A bad device environment shows
        // the restart hint; otherwise the login view is shown through innerHander.
        if(requestCode == GET_AUTH_TYPE && resultCode == RESULT_OK){
            settingAuthorization();
            if(DeviceModule.getInstance().checkDeviceAuthed() == DeviceAuthedFlag.BAD_DEVICE_ENV){
                Intent intent = new Intent(this, PadRestartHintActivity.class);
                intent.putExtra("hintMsg", getResources().getString(R.string.m01_login_login_prompt_lawlessness));
                startActivity(intent);
            }else{
                Message msg = innerHander.obtainMessage();
                msg.what = SHOW_LOGIN_VIEW;
                innerHander.sendMessage(msg);
            }
        }
    }

    boolean canDeviceAuth() {
        Log.d(TAG, "isDeviceAuth():serverIndex>>" + DeviceManager.getInstance().getIndexEndPoint());
        String serverIndex = DeviceManager.getInstance().getIndexEndPoint();
        Log.d(TAG, "isDeviceAuth():serverIndex>>" + serverIndex);
        String endPoint = "";
        String port = "";
        //含'@'的地址不走自动授权
        if (serverIndex != null && -1 == serverIndex.indexOf('@')) {
            String[] data = serverIndex.trim().split("\\ ");
            if (data.length >= 5) {
                endPoint = data[4];
                port = data[2];
            }
        }
        if (!"".equals(endPoint) && !"".equals(port) && AndroidUtil.isNumeric(port)) {
            mEndpoint = endPoint;
            mPort = port;
            return true;
        }
        Log.d(TAG, "isDeviceAuth():false");
        return false;
    }

    void openDeviceAuthThread(final String fEndpoint,final String fPort){
        Log.d(TAG, "openDeviceAuthThread");
        mDeviceAuthRst.isUseDeviceAuth = true;
        // Runs off the main thread because setServerAddress may block. A non-zero result saves the
        // computed endpoint. The 5-second sleep keeps the loading dialog up at least that long,
        // and the code is posted even if the sleep is interrupted.
        Thread t = new Thread(){
            @Override
            public void run() {
                int result = CommunicatorManager.getInstance().setServerAddress(fEndpoint, fPort);
                int code = result;
                if (code != 0) {
                    String point = CommunicatorManager.getInstance().computeEndpoint(fEndpoint, fPort);
                    DeviceManager.getInstance().saveIndexEndPoint(point);
                }

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = innerHander.obtainMessage();
                msg.what = DEVICEAUTH_CALLBACK_RESULT;
                msg.arg1 = code;
                innerHander.sendMessage(msg);
            }
        };
        t.start();
    }

    /**
     * The auth_device_err extra is added only for a failed automatic authorization; the result
     * comes back through onActivityResult with GET_AUTH_TYPE.
     */
    void startToIndexSettingActivity(boolean isErr) {
        Intent intent = new Intent(this, PadIndexServerSettingActivity.class);
        if (isErr) {
            intent.putExtra("auth_device_err", true);
        }
        startActivityForResult(intent, GET_AUTH_TYPE);
    }

    void dealDeviceAuthRstLogic(PadDeviceAuthResult rst){
        Log.d(TAG, "处理自动授权的结果");
        // Automatic authorization that has not finished does nothing here, since
        // DEVICEAUTH_CALLBACK_RESULT calls back later. Success with "YH" opens settings without
        // the error flag, other success shows the login view, and failure opens settings with the
        // error flag. Without automatic authorization the settings screen opens directly.
        if(rst.isUseDeviceAuth){
            //自动授权
            if(rst.isDeviceAuthFinish){
                if(rst.isSuccess){
                    //授权成功了
                    if(rst.isYH){
                        startToIndexSettingActivity(false);
                        Log.d(TAG, "YH的登录方式");
                    }else{
                            Log.d(TAG, "去显示登录界面");
                        Message msg = innerHander.obtainMessage();
                        msg.what = SHOW_LOGIN_VIEW;
                        innerHander.sendMessage(msg);
                    }
                }else{
                    //授权失败了，跳转到授权服务器设置界面
                    Log.d(TAG, "授权失败了，rst.isUseDeviceAuth=" + rst.isUseDeviceAuth);
                    startToIndexSettingActivity(rst.isUseDeviceAuth);
                }
            }
        }else{
            startToIndexSettingActivity(false);
        }

    }

    class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The deferred guide is attached through the current foreground activity's window
            // manager, so it appears over whichever screen is in front. Clearing the flag first
            // keeps it from being added twice.
            if (intent.getAction().equals("kk.portal_ui_load_finished")) {
                if (startNewFeatureFlag) {  //在PortalUI加载完成后再启动引导页
                    startNewFeatureFlag = false;
                    windowManager = (WindowManager) ActivityManager.getInstance().getCurrActivity().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(welcomeLayout, params);
                }
            } else if (intent.getAction().equals("EWeixin.KK.eweixin.corpiconChange")) {
                // A corporate logo change is routed through innerHander so changeIcon reloads the
                // image.
                innerHander.sendEmptyMessage(REFRESH_USER_ICON);
            }
        }
    }
}
