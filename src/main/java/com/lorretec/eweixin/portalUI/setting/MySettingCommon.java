/*
 * Shows the general settings screen: language, text size, function settings, system permissions,
 * storage cleanup and an auto screen-off switch. childOnCreate sets the layout and then runs
 * initInit, initData and initListener in that order. initInit binds the views and hides the
 * language and font rows when global config asks for it. initData sets the labels, hides the
 * function row when email is not enabled by the admin, and shows the auto screen-off row only when
 * its config is "1". initListener makes each row open its own screen and the switch flip a stored
 * preference, while addRefreshStrategy registers size rules so the rows follow the chosen font
 * size.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.user.UserConfigManager;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.email.EmailModule;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.featurePlugin.FeaturePluginListActivity;

/**
 *通用设置
 */
public class MySettingCommon extends TitleManageActivity{
    private final String TAG="MySettingCommon";
    private Context mContext=null; //activity上下文
    private TextView back=null;
    private TextView title=null;
    private LinearLayout languageLayout; //多语言布局
    private TextView languageName; //多语言标题
    private ImageView languageImg; //多语言右箭头图标

    private LinearLayout textSizeLayout; //字体大小布局
    private TextView textSizeName; //字体大小标题
    private ImageView textSizeImg; //字体大小右箭头图标


    private LinearLayout functionLayout; //功能设置项布局
    private TextView functionName; //功能设置项标题
    private ImageView functionImg; //功能设置项右箭头图标
    /**
     * Spacer view that is hidden together with the function row.
     */
    private TextView functionSpace;

    private LinearLayout systemLayout; //系统权限管理布局
    private TextView systemName; //系统权限管理标题
    private ImageView systemImg; //系统权限管理右箭头图标

    private LinearLayout clearLayout; //清理设置布局
    private TextView clearName; //清理设置标题
    private TextView clearInfotips; //清理设置提示
    private ImageView clearImg; //清理设置右箭头图标


    private LinearLayout autoScreenLayout; //自动熄屏布局
    private TextView autoScreenHint;
    private TextView autoScreenName; //自动熄屏 标题
    /**
     * An ImageView rather than a checkable widget, so its on or off state exists only as the
     * background drawable chosen from the stored preference.
     */
    private ImageView autoScreenSwitch; //自动熄屏 开关


    /**
     * Order matters: initInit has to assign every view field before initData and initListener use
     * them, or those calls would hit null fields.
     */
    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.my_setting_universe);
        mContext=this;
        initInit();
        initData();
        initListener();
    }
    /**
     * Each row click starts its own activity with a plain Intent and no extras; this screen is not
     * finished, so it stays underneath.
     */
    private void initListener(){
        //多语言单击事件
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent languageIntent=new Intent(mContext,MySettingLanguage.class);
                startActivity(languageIntent);
            }
        });
        //字体大小单击事件
        textSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent textSizeIntent=new Intent(mContext,TextSizeActivity.class);
                startActivity(textSizeIntent);
            }
        });
        //功能设置单击事件
        functionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent functionIntent=new Intent(mContext,FeaturePluginListActivity.class);
                startActivity(functionIntent);
            }
        });
        //系统权限管理单击事件
        systemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent systemIntent=new Intent(mContext,SystemActivity.class);
                startActivity(systemIntent);
            }
        });
        //清理设置单击事件
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent clearIntent=new Intent(mContext,StorageManageActivity.class);
                startActivity(clearIntent);
            }
        });

        //自动熄屏开关单击事件
        autoScreenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No state is kept on this screen: each click reads the stored value, negates it,
                // saves it and redraws. A stored false becomes true and shows the on drawable.
                boolean isAutoScreen= !UserConfigManager.getInstance().getAutoScreen();
                UserConfigManager.getInstance().setAutoScreen(isAutoScreen);
                autoScreenSwitch.setBackgroundResource(isAutoScreen?R.drawable.eweixin_switch_on:R.drawable.eweixin_switch_off);
            }
        });

    }
    private void  initData(){
        //多语言逻辑
        languageName.setText(getResources().getString(R.string.m05_str_mysettingcommon_multilanguage));
        //字体大小逻辑
        textSizeName.setText(getResources().getString(R.string.m05_str_mysettingcommon_textsize));
        //功能设置逻辑
        functionName.setText(getResources().getString(R.string.m05_str_mysettingcommon_function));
        // The function row and its spacer are removed when EmailModule reports that email is not
        // enabled by the admin.
        if(!EmailModule.getInstance().isEmailEnableByAdmin()){
            functionLayout.setVisibility(View.GONE);
            functionSpace.setVisibility(View.GONE);
        }
        //系统权限管理逻辑
        systemName.setText(getResources().getString(R.string.m05_str_mysettingcommon_system));
        //清理设置逻辑
        clearName.setText(getResources().getString(R.string.m05_str_mysettingcommon_cleartitle));
        clearInfotips.setText(getResources().getString(R.string.m05_str_mysettingcommon_cleartips));

        //自动熄屏
        autoScreenName.setText(getResources().getString(R.string.m05_str_mysettingcommon_autoScreen));
        //自动熄屏提示
        autoScreenHint.setText(getResources().getString(R.string.m05_str_mysettingcommon_autoScreenTips));
        // The row and its hint are shown only when the global config value is exactly "1", with
        // "0" passed as the default. The switch drawable is set from the stored preference only in
        // that case.
        if (ConfigManager.getInstance().getGlobalConfig("kk_config_mobile_app_auto_screen_support","0").equals("1")){
            autoScreenLayout.setVisibility(View.VISIBLE);
            autoScreenHint.setVisibility(View.VISIBLE);
            boolean isAutoScreen= UserConfigManager.getInstance().getAutoScreen();
            autoScreenSwitch.setBackgroundResource(isAutoScreen?R.drawable.eweixin_switch_on:R.drawable.eweixin_switch_off);
        }
    }

    /**
     * Binds every row view to its field, wires the back button to finish the activity, and then
     * applies the global hide switches.
     */
    private void initInit(){
        back = (TextView)findViewById(R.id.symbol_row_one_7);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        title=(TextView)findViewById(android.support.v4.R.id.title);
        title.setText(getResources().getString(R.string.m05_str_mysettingcommon_title));
        languageLayout=(LinearLayout)findViewById(R.id.ll_amount_layout);
        languageName=(TextView)findViewById(R.id.rootLayout);
        languageImg=(ImageView)findViewById(R.id.ftv_realname);
        textSizeLayout=(LinearLayout)findViewById(R.id.imageview_success);
        textSizeName=(TextView)findViewById(R.id.text_size_name);
        textSizeImg=(ImageView)findViewById(R.id.text_size_more);
        functionLayout=(LinearLayout)findViewById(R.id.et_peak_message);
        functionName=(TextView)findViewById(R.id.fingerprint_check_mark);
        functionImg=(ImageView)findViewById(R.id.image1);
        functionSpace = (TextView) findViewById(R.id.linear_cancel);
        systemLayout=(LinearLayout)findViewById(R.id.imageview_failure);
        systemName=(TextView)findViewById(R.id.system_name);
        systemImg=(ImageView)findViewById(R.id.system_more);
        clearLayout=(LinearLayout)findViewById(R.id.et_password);
        clearName=(TextView)findViewById(R.id.tv_address);
        clearImg=(ImageView)findViewById(R.id.ll_rec);
        clearInfotips=(TextView)findViewById(R.id.img_plugin_logo);

        autoScreenLayout=(LinearLayout)findViewById(R.id.et_userphone);
        autoScreenSwitch=(ImageView)findViewById(R.id.main_myslipswitch_pull_note);
        autoScreenHint=(TextView) findViewById(R.id.mCancleBtn);
        autoScreenName=(TextView)findViewById(R.id.main_myslipswitch);


        // A value of exactly "1" for either hide key removes that row together with one more view
        // found by id; any other value leaves both visible.
        String languageConfig = ConfigManager.getInstance().getGlobalConfig("kk_config_hide_lang_setting","0");
        String fontConfig = ConfigManager.getInstance().getGlobalConfig("kk_config_hide_font_setting","0");
        if ("1".equals(languageConfig)){
            languageLayout.setVisibility(View.GONE);
            findViewById(R.id.et_amount).setVisibility(View.GONE);
        }
        if ("1".equals(fontConfig)){
            textSizeLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_peak_amount_icon).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void addRefreshStrategy(){
        super.addRefreshStrategy();

        TextSizeStrategy strategy1=new TextSizeStrategy(17);
        viewRefresher.addStrategy(R.id.rootLayout, strategy1);
        viewRefresher.addStrategy(R.id.text_size_name,strategy1);
        viewRefresher.addStrategy(R.id.fingerprint_check_mark,strategy1);
        viewRefresher.addStrategy(R.id.system_name,strategy1);
        viewRefresher.addStrategy(R.id.tv_address,strategy1);
        viewRefresher.addStrategy(R.id.main_myslipswitch,strategy1);

        // One LayoutSizeStrategy instance is shared by the six row containers, listed in the same
        // order as the names above, so every row is resized alike.
        LayoutSizeStrategy strategy2=new LayoutSizeStrategy(0,45,47,49);
        viewRefresher.addStrategy(R.id.ll_amount_layout,strategy2);
        viewRefresher.addStrategy(R.id.imageview_success,strategy2);
        viewRefresher.addStrategy(R.id.et_peak_message,strategy2);
        viewRefresher.addStrategy(R.id.imageview_failure,strategy2);
        viewRefresher.addStrategy(R.id.et_password,strategy2);
        viewRefresher.addStrategy(R.id.et_userphone,strategy2);
    }
}
