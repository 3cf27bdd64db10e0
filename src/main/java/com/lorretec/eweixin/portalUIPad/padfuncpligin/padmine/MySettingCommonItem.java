/*
 * Builds the pad common-settings page, with language, text-size and clear-space rows and a back
 * arrow. getItemView inflates the layout, binds the views, fills the row labels from string
 * resources, and wires each row to push its own sub-page item onto the parent container. The
 * parent must be a StackContainer for those casts to succeed. Back calls finish(), and
 * addRefreshStrategy registers text-size rules for the language and text-size labels.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.containerframework.StackContainer;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;

public class MySettingCommonItem extends BaseItem {
    private final String TAG = "MySettingCommon";
    private ImageView back = null;
    private TextView title = null;

    private LinearLayout languageLayout;
    private TextView languageName;
    private ImageView languageImg;

    private LinearLayout textSizeLayout;
    private TextView textSizeName;
    private ImageView textSizeImg;

    private LinearLayout clearLayout;
    private TextView clearName;
    private ImageView clearImg;
    private TextView clearInfotips;

    public MySettingCommonItem(Activity context) {
        super(context);

    }

    @Override
    public View getItemView() {
        // The three init calls must run in this order. initInit assigns every view field, and
        // initData and initListener dereference those fields, so calling either one first would
        // throw a NullPointerException.
        View view = View.inflate(context, R.layout.pad_my_setting_universe, null);

        initInit(view);
        initData();
        initListener();

        return view;
    }

    /**
     * Each tap builds a fresh sub-page item from the same Activity and pushes it. The cast throws
     * ClassCastException if parentContainer is not a StackContainer.
     */
    public void initListener(){
        languageLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                MySettingLanguageItem mySettingLanguageItem = new MySettingLanguageItem(context);
                ((StackContainer)parentContainer).pushItem(mySettingLanguageItem);
            }
        });

        textSizeLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TextSizeItem textSizeItem = new TextSizeItem(context);
                ((StackContainer)parentContainer).pushItem(textSizeItem);
            }
        });

        clearLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ClearSpaceItem clearSpaceItem = new ClearSpaceItem(context);
                ((StackContainer)parentContainer).pushItem(clearSpaceItem);
            }
        });
    }

    /**
     * Labels come from the context's resources, so they follow whatever locale those resources
     * resolve to when the page is built.
     */
    private void initData() {
        languageName.setText(context.getResources().getString(R.string.m05_str_mysettingcommon_multilanguage));
        textSizeName.setText(context.getResources().getString(R.string.m05_str_mysettingcommon_textsize));
        clearName.setText(context.getResources().getString(R.string.m05_str_mysettingcommon_cleartitle));
        clearInfotips.setText(context.getResources().getString(R.string.m05_str_mysettingcommon_cleartips));
    }

    private void initInit(View view){
        LinearLayout popLayout = (LinearLayout) view.findViewById(R.id.pop_layout);
        // Giving the root layout a listener makes it clickable, so taps on blank areas of the page
        // are consumed here instead of falling through to views behind it.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        back = (ImageView) view.findViewById(R.id.symbol_row_one_7);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) view.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.m05_str_mysettingcommon_title));

        languageLayout = (LinearLayout) view.findViewById(R.id.ll_amount_layout);
        languageName = (TextView) view.findViewById(R.id.rootLayout);
        languageImg = (ImageView) view.findViewById(R.id.ftv_realname);

        textSizeLayout = (LinearLayout) view.findViewById(R.id.imageview_success);
        textSizeName = (TextView) view.findViewById(R.id.text_size_name);
        textSizeImg = (ImageView) view.findViewById(R.id.text_size_more);

        clearLayout = (LinearLayout) view.findViewById(R.id.et_password);
        clearName = (TextView) view.findViewById(R.id.tv_address);
        clearImg = (ImageView) view.findViewById(R.id.ll_rec);
        clearInfotips = (TextView) view.findViewById(R.id.img_plugin_logo);
    }

    @Override
    protected void addRefreshStrategy() {
        // One TextSizeStrategy built with 18 is shared by the two label IDs, rootLayout (the
        // language label) and text_size_name. The clear row's texts get no strategy.
        TextSizeStrategy textStragery = new TextSizeStrategy(18);
        this.viewRefresher.addStrategy(R.id.rootLayout, textStragery);
        this.viewRefresher.addStrategy(R.id.text_size_name, textStragery);
    }
}
