/*
 * Builds a radio-button variant of the pad "mine" tab, where a RadioGroup on the left selects
 * which item the right pane shows. Checking a button looks up that button's item by key, creates
 * and registers the item on first use, switches to it, and sets the three divider views by a fixed
 * table. The collection and wallet buttons and their dividers are hidden, and the listener has no
 * case for them. getItemView inflates the layout, binds the views and the group listener, then
 * switches to the person item held in personItem.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
public class MineNewContainer extends SwitchContainer {
    public static final String TAG = "MineContainer";
    public static final int REFRESH_CONTACTOR_ICON = 0x07;
    private LinearLayout myTabLayout;

    boolean mHasIMModule = false;

    private RadioGroup radioGroup;
    private RadioButton personLayout;
    /**
     * Kept across getItemView calls, so getItemView creates and registers the person item under
     * "person" only once per container; the listener also reassigns it from getItem.
     */
    private BaseItem personItem;
    private RadioButton collectionMsgLayout;
    private RadioButton functionLayout;
    private RadioButton walletLayout;
    private RadioButton settingLayout;

    private TextView line_person;
    private TextView line_collection;
    private TextView line_fuction;
    private TextView line_wallet;
    private TextView line_setting;

    private LinearLayout rightContainer;

    private static final String THIRDTOKEN = "<THIRD_TOKEN>";

    public MineNewContainer(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {

        // Each call inflates a fresh tree and rebinds the fields, while registered items are
        // reused rather than recreated.
        View rootview = View
                .inflate(context, R.layout.pad_my_tab_new_fragment, null);
        //创建所有子视图

        rightContainer = (LinearLayout)rootview.findViewById(com.jrmf360.rplib.R.id.loc_str);
        initmineTabView(rootview);
        initListener();
        if(personItem == null){
            personItem = new PersonContainer(context);
            addItem("person", personItem);
        }
        switchItem(personItem);
        return rootview;
    }

    private void initmineTabView(View rootview) {
        line_person = (TextView)rootview.findViewById(com.jrmf360.rplib.R.id.pad_server_setting);
        line_collection = (TextView) rootview.findViewById(com.jrmf360.rplib.R.id.et_confirm_pwd);
        line_fuction = (TextView)rootview.findViewById(com.jrmf360.rplib.R.id.tv_peak_type);
        line_wallet = (TextView)rootview.findViewById(com.jrmf360.rplib.R.id.idbet_inputview);
        line_setting =(TextView) rootview.findViewById(com.jrmf360.rplib.R.id.iv_bank_icon);

        radioGroup = (RadioGroup)rootview.findViewById(com.jrmf360.rplib.R.id.catalog_line2);
        personLayout = (RadioButton)rootview.findViewById(com.jrmf360.rplib.R.id.pad_find_password);

        collectionMsgLayout = (RadioButton)rootview.findViewById(com.jrmf360.rplib.R.id.pop_message);
        // Hidden together with its divider; the listener below has no case for this button, so
        // checking it would switch nothing.
        collectionMsgLayout.setVisibility(View.GONE);
        line_collection.setVisibility(View.GONE);

        functionLayout =(RadioButton) rootview.findViewById(com.jrmf360.rplib.R.id.et_peak_amount);
        walletLayout =(RadioButton) rootview.findViewById(com.jrmf360.rplib.R.id.editText);
        walletLayout.setVisibility(View.GONE);
        line_wallet.setVisibility(View.GONE);
        settingLayout =(RadioButton) rootview.findViewById(com.jrmf360.rplib.R.id.et_default);

    }

    private void initListener() {
        // RadioGroup reports only changes of the checked button, so tapping the one already
        // selected neither switches nor reloads its item.
        radioGroup .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The divider table is as follows. Person hides the person divider and shows the
                // function and setting dividers. Function hides the person and function dividers
                // and shows the setting divider. Setting shows the person divider and hides the
                // other two. Any other ID leaves both the item and the dividers unchanged.
                switch (checkedId) {
                    case com.jrmf360.rplib.R.id.pad_find_password: {
                        personItem = getItem("person");
                        if(personItem == null){
                            personItem = new PersonContainer(context);
                            addItem("person", personItem);
                        }
                        switchItem(personItem);

                        line_person.setVisibility(View.GONE);
                        line_fuction.setVisibility(View.VISIBLE);
                        line_setting.setVisibility(View.VISIBLE);
                        break;
                    }
                    case com.jrmf360.rplib.R.id.et_peak_amount: {

                        // The versioned URL is the item key, so one NewFunctionContainer exists
                        // per distinct version string.
                        String url = getIntroduceUrl();
                        url = FaceModule.fitWWW(url);
                        BaseItem baseItem = getItem(url);

                        if (baseItem == null) {
                            baseItem = new NewFunctionContainer(context);
                            addItem(url, baseItem);
                        }
                        switchItem(baseItem);

                        line_person.setVisibility(View.GONE);
                        line_fuction.setVisibility(View.GONE);
                        line_setting.setVisibility(View.VISIBLE);

                        break;
                    }
                    case com.jrmf360.rplib.R.id.et_default: {
                        BaseItem baseItem = getItem("setting");
                        if(baseItem == null){
                            baseItem = new SettingContainer(context);
                            addItem("setting", baseItem);
                        }
                        switchItem(baseItem);

                        line_person.setVisibility(View.VISIBLE);
                        line_fuction.setVisibility(View.GONE);
                        line_setting.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Splits the client version code on dots. With three or more parts, the first part loses its
     * first character and the first three parts replace "#", so "v4.0.7" yields "4.0.7". With
     * fewer parts the base URL is returned with "#" still in place. An empty first part makes
     * substring(1) throw.
     */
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
        // Text size 18 is applied to the three visible buttons; the hidden collection and wallet
        // buttons get no rule.
        TextSizeStrategy mTextSizeStrategy = new TextSizeStrategy(18);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.pad_find_password, mTextSizeStrategy);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.et_peak_amount, mTextSizeStrategy);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.et_default, mTextSizeStrategy);//通用设置
    }
}
