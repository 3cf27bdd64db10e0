/*
 * Lets the user pick Chinese or English and apply the choice with a save button. Two fields hold
 * the state: mCurrLanguage is the language LanguageManager reports, and mSetLanguage is the
 * pending choice. Row taps update mSetLanguage and post messages to the handler, which toggles the
 * check icons. Save opens a confirmation dialog only when the two fields differ. Confirming calls
 * setCurrLanguage and posts its result code: success closes all activities and kills the process,
 * while failure or cancel makes initLanguage re-read the current language and reset the icons.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.language.LanguageManager;
import com.lorretec.eweixin.portalUI.funcplugin.workspace.ActionSheet;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.lorretec.eweixin.portalUI.utils.WaittingDialog;
import com.lorretec.eweixin.portalUIPad.utils.PadNormalDoubleDialog;

public class MySettingLanguageItem extends BaseItem {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mSaveIcon;

    private TextView mLanguageName;
    LinearLayout mZhCheck;
    LinearLayout mEnCheck;
    ImageView mZhCheckIcon;
    ImageView mEnCheckIcon;

    ActionSheet actionSheet;
    LanguageManager.Language mCurrLanguage;
    LanguageManager.Language mSetLanguage;

    public MySettingLanguageItem(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {
       View view = View.inflate(context, R.layout.pad_my_setting_language, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        LinearLayout mMainView = (LinearLayout) view.findViewById(R.id.id_switch_tab_ll);
        // The empty listener makes the main layout clickable, so taps on empty space are consumed
        // here rather than reaching views beneath the page.
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mBack = (ImageView) view.findViewById(R.id.symbol_row_one_7);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText(context.getResources().getString(R.string.m05_str_mysettinglanguage_multi_language));

        mSaveIcon = (TextView) view.findViewById(R.id.pad_todo_click);
        mSaveIcon.setVisibility(View.VISIBLE);
        mSaveIcon.setText(context.getResources().getString(R.string.m00_titlebar_save));

            //点击保存进行提交并切换语言
        mSaveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enum constants compare correctly by reference. If the pending choice equals the
                // active language, save does nothing and no dialog appears.
                if(mSetLanguage != mCurrLanguage) {
                    PadNormalDoubleDialog.Builder builder = new PadNormalDoubleDialog.Builder(context);
                    builder.setMessage(context.getResources().getString(R.string.m05_str_mysettinglanguage_restart_tips));
                    builder.create().setCanceledOnTouchOutside(false);

                    // The positive button carries the cancel text and the negative button carries
                    // the confirm text. Cancelling posts what 4, so initLanguage discards the
                    // pending choice and restores the icons to the active language.
                    builder.setPositiveButton(context.getResources().getString(R.string.m05_str_mysettinglanguage_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Message message = handler.obtainMessage();
                                    message.what =4;
                                    handler.sendMessage(message);
                                }
                            });

                    builder.setNegativeButton(context.getResources().getString(R.string.m05_str_mysettinglanguage_sure),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The waiting dialog is shown before setCurrLanguage runs on
                                    // this same thread. It is closed only in the handler's what 0
                                    // branch, once the result code arrives in arg1.
                                    WaittingDialog.initWaittingDialog(context, context.getResources().getString(R.string.m05_str_mysettingnormal_communicating));
                                    int retCode = LanguageManager.getInstance().setCurrLanguage(mSetLanguage);
                                    Message message = handler.obtainMessage();
                                    message.arg1 = retCode;
                                    message.what = 0;
                                    handler.sendMessage(message);
                                }
                            });
                                    builder.create().show();
                                    }
            }
        });
        mLanguageName = (TextView) view.findViewById(R.id.go_to_phone);
        mLanguageName.setText(R.string.m05_str_mysettinglanguage_chinese);

        mZhCheck = (LinearLayout) view.findViewById(R.id.callphoneStr) ;
        mZhCheckIcon = (ImageView) view.findViewById(R.id.sendMsg);
        mZhCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Chinese row reacts only when the pending choice is en. The icon change is
                // posted as what 1 and mSetLanguage is updated right after, so tapping an
                // already-selected row sends nothing.
                if(mSetLanguage == LanguageManager.Language.en){
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    mSetLanguage = LanguageManager.Language.zh_cn;
                }
            }
        });
        // The field is reused, so from here on it holds the English label; the Chinese label keeps
        // the text set above.
        mLanguageName = (TextView) view.findViewById(R.id.dept_no_select);
        mLanguageName.setText(R.string.m05_str_mysettinglanguage_english);

        mEnCheck = (LinearLayout) view.findViewById(R.id.contactor_list);
        mEnCheckIcon = (ImageView) view.findViewById(R.id.checkBox);
        mEnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with zh_cn active, tapping English sets mSetLanguage to en and posts
                // what 2, which shows the English check. Save then sees en differs from zh_cn and
                // opens the dialog.
                if(mSetLanguage != LanguageManager.Language.en){
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                    mSetLanguage = LanguageManager.Language.en;
                }
            }
        });
        initLanguage();

    }

    /**
     * Created in a field initializer with the no-argument Handler constructor, so it binds to the
     * Looper of the thread constructing this item and runs every branch there. Message codes: 0 is
     * the apply result, 1 shows the Chinese check, 2 shows the English check, 4 resets.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                WaittingDialog.endWaittingDialog();
                final int retCode = msg.arg1;
                // Only a return code of 0 counts as success: after the toast, every activity
                // tracked by ActivityManager is finished and the process is killed. Any other
                // code, for example 3, is shown as the fail text plus " retCode : 3", and the
                // selection is rolled back.
                if (retCode == 0) {
                    CustemToast.showToast(context, context.getResources().getString(R.string.m05_str_mysettinglanguage_set_succ));
                    ActivityManager.getInstance().finishAll();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    String err = context.getResources().getString(R.string.m05_str_mysettinglanguage_set_fail) + " retCode : " + retCode;
                    CustemToast.showToast(context, err);
                    initLanguage();
                }
            }else if(msg.what ==1){
                mEnCheckIcon.setVisibility(View.GONE);
                mZhCheckIcon.setVisibility(View.VISIBLE);
            }else if(msg.what == 2){
                mEnCheckIcon.setVisibility(View.VISIBLE);
                mZhCheckIcon.setVisibility(View.GONE);
            }else if(msg.what == 4){
                initLanguage();
            }
        }
    };

    /**
     * Sets both fields to the language LanguageManager reports, making the pending choice equal
     * the active one. Any language other than en shows the Chinese check.
     */
    private void initLanguage() {
        mCurrLanguage = LanguageManager.getInstance().getCurrLanguage();
        mSetLanguage = mCurrLanguage;

        if (mCurrLanguage == LanguageManager.Language.en) {
            mEnCheckIcon.setVisibility(View.VISIBLE);
            mZhCheckIcon.setVisibility(View.GONE);
        } else {
            mEnCheckIcon.setVisibility(View.GONE);
            mZhCheckIcon.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void addRefreshStrategy() {
        // One TextSizeStrategy built with 18 is shared by both row labels, and one
        // LayoutSizeStrategy built with 0, 50, 52 and 54 is shared by both row layouts.
        TextSizeStrategy textStrategy = new TextSizeStrategy(18);
        viewRefresher.addStrategy(R.id.go_to_phone, textStrategy);
        viewRefresher.addStrategy(R.id.dept_no_select, textStrategy);

        LayoutSizeStrategy layoutStrategy = new LayoutSizeStrategy(0, 50, 52, 54);
        viewRefresher.addStrategy(R.id.callphoneStr, layoutStrategy);
        viewRefresher.addStrategy(R.id.contactor_list, layoutStrategy);

    }

}
