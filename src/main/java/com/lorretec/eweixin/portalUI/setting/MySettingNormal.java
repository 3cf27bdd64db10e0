/*
 * Builds a settings screen. childOnCreate binds the row views, then initData sets the labels and
 * shows or hides rows based on global config values, the Engine channel setting and module state,
 * and then initListener wires each row to its sub-screen. Long presses on three rows open a debug
 * screen, open a config inspection screen, or email the client log. Logout goes through an action
 * sheet and the user manager's asynchronous logout, then reaches the handler field, which closes
 * the waiting dialog and either returns to the root activity or shows the error code.
 * addRefreshStrategy registers text-size and layout-size strategies for the labels and rows by
 * view id.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.config.Config;
import com.lorretec.common.config.ConfigModule;
import com.lorretec.common.log.LogSendTask;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.easymi.engine.interfaceLayer.DEngineCallBack;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.eweixin.DebugActivity;
import com.lorretec.eweixin.commonUI.CommonWebViewActivity;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.chat.emoji.FaceModule;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.notification.DeskIconNumModule;
import com.lorretec.eweixin.portal.vpn.VPNModule;
import com.lorretec.eweixin.portalUI.base.ActivityHelper;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.funcplugin.workspace.ActionSheet;
import com.lorretec.eweixin.portalUI.setting.gesture.GestureEntryView;
import com.lorretec.eweixin.portalUI.setting.switchaccount.SwitchAccountActivity;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.lorretec.eweixin.portalUI.utils.WaittingDialog;

/**
 * "设置"页面
 *
 */
public class MySettingNormal extends TitleManageActivity {
    private final String TAG = "MySettingNormal";

    /**
     * Holds this activity, set in childOnCreate; the listeners below use it to build intents, read
     * resources and anchor dialogs and toasts, so it must be set before initListener runs.
     */
    private Context mContext;
    private TextView back = null;
    private TextView title = null;
    private TextView notificationSpace;
    private LinearLayout notificationLayout;
    private TextView notificationName;
    private ImageView notificationImg;
    private LinearLayout deviceSplit;
    private LinearLayout universeLayout;
    private TextView universeName;
    private ImageView universeImg;
    private LinearLayout securityLayout;
    private TextView securityName;
    private ImageView securityImg;
    private LinearLayout aboutLayout;
    private TextView aboutName;
    private ImageView aboutSmallIcon;
    private TextView aboutInfotips;
    private ImageView aboutImg;
    private LinearLayout privacyLayout;
    private TextView privacyName;
    private ImageView privacyImg;
    private LinearLayout vpnLayout;
    private TextView vpnName;
    private ImageView vpnMore;
    private LinearLayout deviceLayout;
    private TextView deviceName;
    private ImageView deviceMore;
    private LinearLayout functionLayout;
    private TextView functionName;
    private ImageView functionMore;
    private LinearLayout switchLayout;
    private TextView switchName;
    private LinearLayout exitLayout;
    private TextView exitName;

    /**
     * Copied from the launching intent's "HasIMModule" extra, which defaults to false when absent;
     * initView reads it to decide whether the notification row exists at all.
     */
    private boolean mHasIMMoudle = false;

    /**
     * Order matters here: the layout must be inflated before initView looks up ids, and
     * mHasIMMoudle must be read before initView uses it. initView must run before initData and
     * initListener, because both dereference the fields it fills and would throw
     * NullPointerException on unset fields.
     */
    @Override
    protected void childOnCreate() {
        Log.i(TAG, "onCreate()");
        super.childOnCreate();
        setContentView(R.layout.my_setting_common);
        mContext = this;
        mHasIMMoudle = getIntent().getBooleanExtra("HasIMModule", false);
        initView();
        initData();
        initListener();
    }

    /**
     * Looks up every row's layout, label and arrow views from my_setting_common by id; no text or
     * visibility is set here except for the notification rows and the back button's handler.
     */
    private void initView(){
        Log.i(TAG, "initView()");
        back = (TextView)findViewById(R.id.symbol_row_one_7);
        // Back only finishes this activity, so control returns to whatever activity launched it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView)findViewById(R.id.title);

        notificationSpace = (TextView)findViewById(R.id.fuction_name);
        notificationLayout = (LinearLayout)findViewById(R.id.et_message);
        notificationName = (TextView)findViewById(R.id.layout_fuction);
        notificationImg = (ImageView)findViewById(R.id.vpn_more);

        // Without the IM module, both the notification row and its spacer are removed with GONE,
        // so they take no space in the list.
        if (!mHasIMMoudle){
            notificationLayout.setVisibility(View.GONE);
            notificationSpace.setVisibility(View.GONE);
        }

        deviceSplit = (LinearLayout)findViewById(R.id.et_peak_num);

        universeLayout = (LinearLayout)findViewById(R.id.tv_left);
        universeName = (TextView)findViewById(R.id.universe_name);
        universeImg = (ImageView)findViewById(R.id.universe_more);

        securityLayout = (LinearLayout)findViewById(R.id.tv_pswd_6);
        securityName = (TextView)findViewById(R.id.title_divider);
        securityImg = (ImageView)findViewById(R.id.previous);

        aboutLayout = (LinearLayout)findViewById(R.id.tv_forget_pswd);
        aboutName = (TextView)findViewById(R.id.buttons03_search);
        aboutSmallIcon = (ImageView)findViewById(R.id.buttons04);
        aboutInfotips = (TextView)findViewById(R.id.buttons02_search);
        aboutImg = (ImageView)findViewById(R.id.buttons03);

        privacyLayout = (LinearLayout) findViewById(R.id.tv_pswd_4);
        privacyName = (TextView) findViewById(R.id.pad_ad_gallery);
        privacyImg = (ImageView)findViewById(R.id.add_app);

        vpnLayout = (LinearLayout)findViewById(R.id.textViewHintTop);
        vpnName = (TextView)findViewById(R.id.vpn_name);
        vpnMore = (ImageView)findViewById(R.id.vpn_more);

        deviceLayout = (LinearLayout)findViewById(R.id.ll_peak_num_layout);
        deviceName = (TextView)findViewById(R.id.login_btn);
        deviceMore = (ImageView)findViewById(R.id.text_tips);

        functionLayout = (LinearLayout)findViewById(R.id.et_peak_amount);
        functionName = (TextView)findViewById(R.id.catalog);
        functionMore = (ImageView)findViewById(R.id.person_role);

        switchLayout = (LinearLayout)findViewById(R.id.imageview_progress_spinner);
        switchName = (TextView)findViewById(R.id.switch_name);

        exitLayout = (LinearLayout)findViewById(R.id.tv_group_member_num);
        exitName = (TextView)findViewById(R.id.cencel);
    }

    /**
     * 设置控件的内容
     */
    private void initData() {

        // Only the exact string "1" shows the switch-account row; a null result or any other
        // value, such as "0" or "true", hides it.
        boolean accountSwitch = "1".equals(ConfigManager.getInstance().getGlobalConfig("kk_config_user_account_switch"));
        if(accountSwitch){
            switchLayout.setVisibility(View.VISIBLE);
        }else {
            switchLayout.setVisibility(View.GONE);
        }

        title.setText(getResources().getString(R.string.m05_str_mysettingnormal_setting));
        notificationName.setText(getResources().getString(R.string.m05_str_mysettingnormal_newmsg_notify));
        universeName.setText(getResources().getString(R.string.m05_str_mysettingnormal_common_title));
        securityName.setText(getResources().getString(R.string.m05_str_mysettingnormal_password_lock));
        aboutName.setText(getResources().getString(R.string.m05_str_mysettingnormal_about));
        // The about row's tip shows the current client version's visibleVersion field, read fresh
        // each time this screen is created.
        aboutInfotips.setText(ClientUpdateModule.getInstance().getCurrentVersion().visibleVersion);
        switchName.setText(getResources().getString(R.string.m05_str_mysettingswitch_switch_account));

        // 设置隐私声明标题
        privacyName.setText(R.string.declaration_title);

        // The update badge is only ever made visible here; when no update is needed it keeps
        // whatever visibility the layout declares.
        boolean isUpdate = ClientUpdateModule.getInstance().checkNeedUpdateClient();
        if (isUpdate) {
            aboutSmallIcon.setVisibility(View.VISIBLE);
        }
        exitName.setText(getResources().getString(R.string.m05_str_mysettingnormal_logout));

        vpnName.setText(context.getResources().getString(R.string.m05_str_vpnsetting_title));
        String siteUrl = "";
        // The VPN row is shown only when getVPNType returns a positive number; zero or a negative
        // result hides it.
        boolean hasVPN = VPNModule.getInstance().getVPNType(siteUrl) > 0;
        if (hasVPN) {  //判断是否配置vpn列表参数
            vpnLayout.setVisibility(View.VISIBLE);
        } else {
            vpnLayout.setVisibility(View.GONE);
        }

        deviceName.setText(getResources().getString(R.string.m05_str_mysetting_device_info));
        String deviceOpen = ConfigManager.getInstance().getGlobalConfig("kk_config_device_bind_mode");
        // Device binding is treated as off when the config is missing or exactly "0", and then
        // both the row and its separator are hidden. Any other value, for example "1", shows both.
        if (deviceOpen == null || "0".equals(deviceOpen)) {
            deviceLayout.setVisibility(View.GONE);
            deviceSplit.setVisibility(View.GONE);
        } else {
            deviceLayout.setVisibility(View.VISIBLE);
            deviceSplit.setVisibility(View.VISIBLE);
        }

        functionName.setText(getResources().getString(R.string.m05_str_mysetting_function_introduce));
        String functionOpen = ConfigManager.getInstance().getGlobalConfig("kk_config_new_feature_desc");
        // This is the reverse of the device check: only an explicit "0" hides the new-features
        // row, while a missing value leaves the layout's own visibility unchanged.
        if(functionOpen != null && "0".equals(functionOpen)){
            functionLayout.setVisibility(View.GONE);
        }

        // In the "selnotix" channel, the privacy row appears only when a global privacy URL is set.
        // In every other channel it is always shown.
        if ("selnotix".equals(Config.getInstance().getMoudle("Engine").getStringItem("channel" , "selnotix"))) {
            //获取隐私声明网页信息,存在就显示,不存在就隐藏入口
            String privacyAgreementUrl = ConfigManager.getInstance().getGlobalConfig("kk_privacy_agreement_url");
            privacyLayout.setVisibility(TextUtils.isEmpty(privacyAgreementUrl) ? View.GONE : View.VISIBLE);
        } else {
            privacyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches a handler to each row. Most short clicks only start a sub-activity; the about long
     * press, the exit row and the new-features row carry extra logic.
     */
    private void initListener() {
        //点击消息通知
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NewMsgNotifyActivity.class);
                startActivity(intent);
            }
        });
        //长按消息通知进入调试页面
        notificationLayout.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true marks the long press as consumed, so Android does not also deliver
            // the short click that would open the notification settings.
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(mContext, DebugActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //通用
        universeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MySettingCommon.class);
                startActivity(intent);
            }
        });

        //配置测试
        universeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            // Same consumption rule as the notification row: the long press opens ShowConfigInfo
            // instead of MySettingCommon, never both.
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(mContext, ShowConfigInfo.class);
                startActivity(intent);
                return true;
            }
        });

        //数字密码锁
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GestureEntryView.class);
                startActivity(intent);
            }
        });

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SwitchAccountActivity.class);
                startActivity(intent);
            }
        });

        //版本更新
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ClientUpdateActivity.class);
                startActivity(intent);
            }
        });

        //长按发送日志
        aboutLayout.setOnLongClickListener(new View.OnLongClickListener() {
            // Sends the log only when there is a usable network or the user's own contact record.
            // The toast and waiting dialog appear only when the send was actually started.
            @Override
            public boolean onLongClick(View arg0) {
                // The current user's contact record supplies the name used in the mail subject; it
                // may be null if the contact module has no entry for that id.
                PersonInfo personInfo = ContactModule.getInstance().getPerson(UserManager.getInstance().getCurrUserID());
                // Proceeds when the connectivity check passes or when ActivityHelper's
                // show-network-error flag is set; only when both are false is the no-connection
                // toast shown.
                if(NetworkUtil.CheckNetWork(MySettingNormal.this) || ActivityHelper.getInstance().getShowNetWorkError())
                {
                    if(personInfo!= null && !personInfo.equals(""))
                    {
                        String userName = personInfo.getNameN18i();
                        LogSendTask mLogSendTask = new LogSendTask();
                        // The subject is the user's name followed by "文件log"; for a user named Li
                        // the result is "Li文件log".
                        mLogSendTask.sendBugToEmail(mContext, (userName + "文件log"));
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.try_send_log),Toast.LENGTH_SHORT).show();

                        // The waiting dialog is opened after the send is started and is not closed
                        // anywhere in this listener.
                        WaittingDialog.initWaittingDialog(mContext, mContext.getResources().getString(R.string.sending_log));
                    }
                }else{
                    CustemToast.showToast(MySettingNormal.this,
                            getResources().getString(R.string.m01_net_state_no_connection));
                }

                return true;
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            // Confirms logout through an action sheet before calling the engine, so a single tap
            // on the exit row never logs out on its own.
            @Override
            public void onClick(View v) {
                //退出登陆
                final String logoutText = mContext.getResources().getString(R.string.m05_str_mysettingnormal_logout);
                final String cancelText = mContext.getResources().getString(R.string.m05_str_mysettingnormal_quit_button_cancel);

                ActionSheet actionSheet = new ActionSheet((Activity)mContext);
                actionSheet.setTitle(mContext.getResources().getString(R.string.m05_str_mysettingnormal_quit_hint));
                actionSheet.setTextColor(0xFFFF4D4D);
                // Array order fixes the positions the item listener receives: logoutText is
                // position 0 and cancelText is position 1.
                actionSheet.addMenu(new String[] { logoutText, cancelText} , 1);
                actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Position 0 is the logout text. Every other
                        // position, including the cancel entry, does nothing.
                        switch (position) {
                            case 0:
                                // The waiting dialog is shown before logout starts, so it stays up
                                // until the handler dismisses it when the callback arrives.
                                WaittingDialog.initWaittingDialog(mContext, mContext.getResources().getString(R.string.m05_str_mysettingnormal_communicating));
                                UserManager.getInstance().logout(new DEngineCallBack(){
                                    @Override
                                    public void callBack(int actionId, Object responseData)
                                    {
                                        // Only actionId is forwarded, in arg1, and responseData is
                                        // dropped. Routing through the handler moves the result
                                        // onto the handler's thread, whichever thread calls
                                        // callBack.
                                        Message message = handler.obtainMessage();
                                        message.arg1 = actionId;
                                        handler.sendMessage(message);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
                actionSheet.show();
            }
        });

        //VPN按钮点击事件
        vpnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, VPNSettingActivity.class);
                context.startActivity(myIntent);
            }
        });

        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MySettingDeviceInfo.class);
                context.startActivity(intent);
            }
        });

        functionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the feature page address from the current version with getIntroduceUrl,
                // passes it through FaceModule.fitWWW, and hands the result to
                // MySettingNewFeatures as the "versionUrl" extra.
                String versionUrl = FaceModule.fitWWW(getIntroduceUrl());
                Intent intent = new Intent(context, MySettingNewFeatures.class);
                intent.putExtra("versionUrl", versionUrl);
                context.startActivity(intent);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                ConfigModule configModule = Config.getInstance().getMoudle("Engine");
                String channel = configModule.getStringItem("channel" , "selnotix");

                // This picks the URL source the same way initData decides visibility. The
                // "selnotix" channel, which is also the default when no channel is configured,
                // reads the global config. Other channels read "privacyUrl" from the Engine
                // module, which defaults to "".
                if ("selnotix".equals(channel)){
                    url = ConfigManager.getInstance().getGlobalConfig("kk_privacy_agreement_url");
                } else {
                    url = configModule.getStringItem("privacyUrl", "");
                }

                // The web view's title uses the same declaration_title string that labels the
                // privacy row in initData.
                Intent intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.declaration_title));
                context.startActivity(intent);
            }
        });
    }


    /**
     * 获取当前版本的功能介绍链接
     */
    private String getIntroduceUrl() {
        // Produces the feature-introduction address by putting a dotted version taken from the
        // current version code in place of the template's "#" placeholder.
        Log.i(TAG, "getIntroduceUrl()");

        // The template contains a single "#", which String.replace swaps for the version below.
        String introduceurl = "http://features.example:8000/ver/mobile/#/index.html";
        String version = ClientUpdateModule.getInstance().getCurrentVersion().code;
        String[] parts = version.split("\\.");  // 需要转义
        // A code with fewer than three dotted parts is only logged, and the template is returned
        // with its "#" still in place.
        if (parts.length < 3){
            Log.i(TAG, "getIntroduceUrl(): currentVersion wrong!!!");
        } else {
            introduceurl = introduceurl.replace("#", parts[0].substring(1) + "." + parts[1] + "." + parts[2]);
        }

        Log.i(TAG, "getIntroduceUrl(): " + introduceurl);
        return introduceurl;
    }

    /**
     * Receives the logout result posted from the engine callback. Created with the no-argument
     * constructor, it binds to the Looper of the thread that constructs this activity, so the
     * dialog and toast are handled there.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            WaittingDialog.endWaittingDialog();
            // An arg1 of 0 is treated as successful logout; any other action id is shown to the
            // user as an error code.
            if(msg.arg1==0)
            {
                // On success the desktop icon badge count is reset to 0 before this screen closes.
                DeskIconNumModule.setDeskIconNum(context,0);
                finish();
                // finish closes this screen first, then ActivityManager's backToRoot is called to
                // unwind to its root activity.
                ActivityManager.getInstance().backToRoot();
            }
            else
            {
                // The numeric code is appended after the localized error text; for arg1 5 the
                // toast ends with "retCode : 5".
                Toast.makeText(mContext, getResources().getString(R.string.m05_str_mysettingnormal_logout_err)+"retCode : "+msg.arg1, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Only delegates to the superclass, and super.onDestroy must stay in place because Android
     * requires it.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Calls the superclass first so its strategies stay registered, then adds size rules for this
     * screen's labels and rows, keyed by view id.
     */
    @Override
    protected void addRefreshStrategy() {
        super.addRefreshStrategy();
        // One TextSizeStrategy instance, created with 17, is shared by every label registered
        // below, so they all follow the same text-size rule.
        TextSizeStrategy textSizeStrategy = new TextSizeStrategy(17);
        viewRefresher.addStrategy(R.id.layout_fuction, textSizeStrategy);
        viewRefresher.addStrategy(R.id.universe_name, textSizeStrategy);
        viewRefresher.addStrategy(R.id.title_divider, textSizeStrategy);
        viewRefresher.addStrategy(R.id.gestureentry_setting_text, textSizeStrategy);
        viewRefresher.addStrategy(R.id.buttons03_search, textSizeStrategy);
        viewRefresher.addStrategy(R.id.pad_ad_gallery, textSizeStrategy);
        viewRefresher.addStrategy(R.id.buttons02_search, textSizeStrategy);
        viewRefresher.addStrategy(R.id.cencel, textSizeStrategy);
        viewRefresher.addStrategy(R.id.catalog, textSizeStrategy);
        viewRefresher.addStrategy(R.id.vpn_name, textSizeStrategy);
        viewRefresher.addStrategy(R.id.login_btn, textSizeStrategy);
        viewRefresher.addStrategy(R.id.switch_name, textSizeStrategy);

        // One LayoutSizeStrategy instance with these four arguments is shared by every row layout
        // registered below, including ids that initView does not bind to a field.
        LayoutSizeStrategy strategy = new LayoutSizeStrategy(0, 60, 62, 64);
        viewRefresher.addStrategy(R.id.tv_pswd_6, strategy);
        viewRefresher.addStrategy(R.id.et_message, strategy);
        viewRefresher.addStrategy(R.id.tv_left, strategy);
        viewRefresher.addStrategy(R.id.tv_amount_for_show, strategy);
        viewRefresher.addStrategy(R.id.tv_forget_pswd, strategy);
        viewRefresher.addStrategy(R.id.tv_pswd_4, strategy);
        viewRefresher.addStrategy(R.id.tv_group_member_num, strategy);
        viewRefresher.addStrategy(R.id.textViewHintTop, strategy);
        viewRefresher.addStrategy(R.id.ll_peak_num_layout, strategy);
        viewRefresher.addStrategy(R.id.imageview_progress_spinner, strategy);
    }
}
