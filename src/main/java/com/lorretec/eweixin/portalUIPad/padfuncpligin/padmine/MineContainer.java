/*
 * Builds the pad "mine" tab: a column of entries on the left and a right-hand pane that shows one
 * item at a time. Each entry's click looks up its item by key in the SwitchContainer, creates and
 * registers it on first use, and calls switchItem. swtichView replaces the current item view with
 * the target in the right pane. getItemView inflates the layout, binds the views and listeners,
 * then opens the person item.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.containerframework.Event;
import com.lorretec.eweixin.commonUI.containerframework.SwitchContainer;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.chat.emoji.FaceModule;

/**
 * 主容器
 *
 */
public class MineContainer extends SwitchContainer {
    public static final String TAG = "MineContainer";
    public static final int REFRESH_CONTACTOR_ICON = 0x07;
    private LinearLayout myTabLayout;

    private Activity activity;
    boolean mHasIMModule = false;

    private LinearLayout personLayout;
    private ImageView personIcon;
    private TextView personName;
    private TextView personDept;
    private TextView personJob;

    private TextView mKK_title;
    private RelativeLayout title_layout;
    private View title_layout_setting;

    private LinearLayout collectionMsgLayout;
    private TextView collectionMsgName;
    private ImageView collectionMsgMore;

    private LinearLayout functionLayout;
    private TextView functionName;
    private ImageView functionMore;

    private LinearLayout sortLayout;
    private TextView sortName;
    private ImageView sortMore;

    private LinearLayout walletLayout;
    private TextView walletName;
    private ImageView walletMore;

    private LinearLayout vpnLayout;
    private TextView vpnName;
    private ImageView vpnMore;

    private LinearLayout settingLayout;
    private TextView settingName;
    private ImageView settingSmallIcon;
    private ImageView settingMore;

    private LinearLayout deviceLayout;
    private TextView deviceName;
    private ImageView deviceMore;

    private LinearLayout rightContainer;

    private static final String THIRDTOKEN = "<THIRD_TOKEN>";

    public MineContainer(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {

        // A new tree is inflated on each call and the view fields are rebound to it, but items
        // already registered under "person", a URL or "setting" are reused through getItem.
        View rootview = View
                .inflate(context, R.layout.pad_my_tab_fragment, null);
        //创建所有子视图

        rightContainer = (LinearLayout)rootview.findViewById(com.jrmf360.rplib.R.id.loc_str);
        initmineTabView(rootview);
        initListener();
        BaseItem baseItem = getItem("person");
        if(baseItem == null){
            baseItem = new PersonContainer(context);
            addItem("person", baseItem);
        }
        switchItem(baseItem);
        return rootview;
    }

    /**
     * Only the person, collection, function, wallet and setting rows are bound, and every other
     * view field stays null. Of these, the wallet row gets no click listener below.
     */
    private void initmineTabView(View rootview) {
        personLayout = (LinearLayout)rootview.findViewById(com.jrmf360.rplib.R.id.pad_find_password);

        collectionMsgLayout = (LinearLayout)rootview.findViewById(com.jrmf360.rplib.R.id.pop_message);
        collectionMsgName = (TextView) rootview.findViewById(com.jrmf360.rplib.R.id.tv_time);
        collectionMsgMore = (ImageView) rootview.findViewById(com.jrmf360.rplib.R.id.tv_subject);

        functionLayout =(LinearLayout) rootview.findViewById(com.jrmf360.rplib.R.id.et_peak_amount);
        functionName = (TextView) rootview.findViewById(com.jrmf360.rplib.R.id.catalog);
        functionMore = (ImageView) rootview.findViewById(com.jrmf360.rplib.R.id.person_role);

        walletLayout =(LinearLayout) rootview.findViewById(com.jrmf360.rplib.R.id.editText);
        walletName = (TextView) rootview.findViewById(R.id.wallet_name);
        walletMore = (ImageView) rootview.findViewById(R.id.wallet_more);

        settingLayout =(LinearLayout) rootview.findViewById(com.jrmf360.rplib.R.id.et_default);
        settingName = (TextView) rootview.findViewById(R.id.setting_name);
        settingSmallIcon = (ImageView) rootview.findViewById(R.id.setting_smallIcon);
        settingMore = (ImageView) rootview.findViewById(R.id.setting_more);
    }

    private void initListener() {
        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseItem baseItem = getItem("person");
                if(baseItem == null){
                    baseItem = new PersonContainer(context);
                    addItem("person", baseItem);
                }
                switchItem(baseItem);
            }
        });
        // The empty listener makes this row consume taps without switching anything.
        collectionMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        functionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adjusted introduction URL is the item key, so each distinct version string
                // gets its own NewFunctionContainer and a repeated tap reuses it. The
                // confirm-on-pause flag is set only when the item is first created.
                String url = getIntroduceUrl();
                url = FaceModule.fitWWW(url);
                BaseItem baseItem = getItem(url);
                if(baseItem == null){
                    baseItem = new NewFunctionContainer(context);
                    baseItem.setNeedConfirmWhenPause(true);
                    addItem(url, baseItem);
                }
                switchItem(baseItem);
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseItem baseItem = getItem("setting");
                if(baseItem == null){
                    baseItem = new SettingContainer(context);
                    addItem("setting", baseItem);
                }
                switchItem(baseItem);

            }
        });
    }

    private String getIntroduceUrl(){
        Log.i(TAG, "getIntroduceUrl()");
        final String INTRODUCE_URL = "http://intro.example:8000/ver/mobile/#/index.html";
        String currentVersion = ClientUpdateModule.getInstance().getCurrentVersion().code;
        String IntroduceUrl = null;
        String[] strs = currentVersion.split("\\.");

        if(strs.length < 3){
            IntroduceUrl = INTRODUCE_URL;
            Log.i(TAG, "getIntroduceUrl(): currentVersion wrong!!!");
        }else{
            IntroduceUrl = INTRODUCE_URL.replace("#", strs[0].substring(1) + "." + strs[1] + "." + strs[2]);
        }

        Log.i(TAG, "getIntroduceUrl(): " + IntroduceUrl);

        return IntroduceUrl;
    }

    @Override
    public void swtichView(View currView, View targetView) {
        if(currView != null){
            rightContainer.removeView(currView);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rightContainer.addView(targetView, layoutParams);
    }

    @Override
    protected void handleCurrentItemViewRemoved(View currViewInSwitcher) {

    }

    @Override
    public void handleEvent(Event event) {

    }

    @Override
    protected void addRefreshStrategy() {
        // One text size of 17 is shared by the five tab labels, keyed by view ID.
        TextSizeStrategy mTextSizeStrategy = new TextSizeStrategy(17);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.low_char_row_one_9, mTextSizeStrategy);//个人中心
        viewRefresher.addStrategy(R.id.wallet_name, mTextSizeStrategy);//我的钱包
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.tv_time, mTextSizeStrategy);//消息接收渠道
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.catalog, mTextSizeStrategy);//功能介绍
        viewRefresher.addStrategy(R.id.setting_name, mTextSizeStrategy);//通用设置
    }
}
