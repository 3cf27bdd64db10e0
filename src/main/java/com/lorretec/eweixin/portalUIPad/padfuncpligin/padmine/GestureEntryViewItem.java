/*
 * Shows and edits the gesture-lock setting: a checkbox turns the lock on or off, a row opens the
 * change screen, and a tip line shows the lock timeout with the time in red. getContentView
 * inflates the layout once, and both it and onResume run initView, which rebinds every view and
 * re-derives the checkbox and the change row from the password stored in UserSettingModule.
 * Turning the box on pushes PadGestureSetViewItem onto the stack, while turning it off clears the
 * stored password and timeout flag at once. When the global config forces the lock, the box is
 * held checked and a dialog is shown.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.eweixin.commonUI.containerframework.Event;
import com.lorretec.eweixin.commonUI.containerframework.StackContainer;
import com.lorretec.eweixin.commonUI.refresher.LayoutSizeStrategy;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUIPad.utils.PadNormalDialog;

/**
 * [手势密码]设置页面
 */
public class GestureEntryViewItem extends StackContainer {
    private final static String TAG = "GestureEntryView";
    private View rootview;
    private CheckBox gestureentrySettingBtn;
    private LinearLayout modifyGestureentryLinearlayout;
    private String mGesturePwd;
    private static final int SETTING_GESTURE_CODE = 100;

    public GestureEntryViewItem(Activity context) {
        super(context);
    }

    @Override
    public View getContentView() {

        // The inflated tree is kept, so later calls only rebind listeners and state on the same
        // views.
        if(rootview == null) {
            rootview = View.inflate(context, R.layout.pad_my_gestureentryview_layout, null);
        }
        initView(rootview);
        return rootview;
    }

    /**
     * On the first call both view fields are still null, so this state block is skipped and the
     * views are looked up further down. On later calls the state is applied twice and the second
     * pass decides. Either way the box ends checked exactly when a gesture password is stored,
     * whatever getNeedUserTimeout returned.
     */
    private void initView( View v){
        if (gestureentrySettingBtn != null) {
            gestureentrySettingBtn.setOnCheckedChangeListener(null);
        }
        mGesturePwd = UserSettingModule.getInstance().getGesturePwd();
        if (!TextUtils.isEmpty(mGesturePwd)) {
            if(modifyGestureentryLinearlayout != null && gestureentrySettingBtn != null) {
                modifyGestureentryLinearlayout.setVisibility(View.VISIBLE);
                gestureentrySettingBtn.setChecked(true);

            }
        } else {
            if(modifyGestureentryLinearlayout != null && gestureentrySettingBtn != null){
                modifyGestureentryLinearlayout.setVisibility(View.GONE);
                gestureentrySettingBtn.setChecked(false);
            }

        }
        // An empty listener still makes this row clickable, so taps on it are consumed here.
        LinearLayout bank_layout = (LinearLayout)(v.findViewById(com.jrmf360.rplib.R.id.bank_layout));
        bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        String strTimeout = UserSettingModule.getInstance().getLockScreenTimeConfig();
        // With no stored timeout the tip falls back to "10"; the value is inserted as text, not
        // parsed.
        if (TextUtils.isEmpty(strTimeout)) {
            strTimeout = "10";
        }
        ImageView breakback = (ImageView)v.findViewById(com.jrmf360.rplib.R.id.symbol_row_one_7);
        breakback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)v.findViewById(android.support.v4.R.id.title);
        TextView gestureentryTextview = (TextView) v.findViewById(com.jrmf360.rplib.R.id.authorization_check_code);
        title.setText(context.getResources().getString(R.string.m05_str_mysettingnormal_password_lock));

        String strTime = String.format(context.getResources().getString(R.string.m05_str_mysettingnormal_common_locktime),strTimeout);
        String strTips = String.format(context.getResources().getString(R.string.m05_str_mysettingnormal_common_locktips),strTime);
        // strTips embeds strTime, so indexOf finds where the red span starts; with timeout "10",
        // the span covers exactly the formatted locktime phrase. The locktips resource must
        // contain strTime verbatim, since an index of -1 makes setSpan throw.
        int index = strTips.indexOf(strTime);
        SpannableString text = new SpannableString(String.format(context.getResources().getString(R.string.m05_str_mysettingnormal_common_locktips),strTime));
        text.setSpan(new ForegroundColorSpan(Color.RED),index,index + strTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        gestureentryTextview.setTextSize(13);
        gestureentryTextview.setText(text);
        if(gestureentrySettingBtn == null)
            gestureentrySettingBtn = (CheckBox) (v.findViewById(com.jrmf360.rplib.R.id.verify_text_tip));
        if(modifyGestureentryLinearlayout == null)
            modifyGestureentryLinearlayout = (LinearLayout) (v.findViewById(com.jrmf360.rplib.R.id.top_space));
        gestureentrySettingBtn.setChecked(UserSettingModule.getInstance().getNeedUserTimeout());
        mGesturePwd = UserSettingModule.getInstance().getGesturePwd();
        if (!TextUtils.isEmpty(mGesturePwd)) {
            modifyGestureentryLinearlayout.setVisibility(View.VISIBLE);
            gestureentrySettingBtn.setChecked(true);
        } else {
            modifyGestureentryLinearlayout.setVisibility(View.GONE);
            gestureentrySettingBtn.setChecked(false);

        }
        // The listener is taken off at the top and attached after the state is restored, so the
        // setChecked calls above do not trigger it.
        gestureentrySettingBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the exact value "1" forces the lock; an unset key reads as "0". Forcing the
                // box back to checked re-enters this listener once with isChecked true, which
                // lands in this branch again, and there the second setChecked changes nothing, so
                // the recursion stops.
                if("1".equals(ConfigManager.getInstance().getGlobalConfig("kk_config_force_gesture_pwd","0"))){
                    gestureentrySettingBtn.setChecked(true);
                    showHitDialog();
                }else {

                    if (isChecked) {
                        Log.e(TAG, "onCheckedChanged isChecked : " + isChecked);
                        // The box stays checked even before any password is saved; the next
                        // initView, for example from onResume, unchecks it if the stored password
                        // is still empty.
                        PadGestureSetViewItem padGestureSetViewItem = new PadGestureSetViewItem(context);
                        padGestureSetViewItem.setItemID("PadGestureSetViewItem");
                        pushItem(padGestureSetViewItem);
                    } else {
                        Log.e(TAG, "onCheckedChanged isChecked2 : " + isChecked);
                        // Disabling takes effect immediately, with no confirmation.
                        modifyGestureentryLinearlayout.setVisibility(View.GONE);
                        UserSettingModule.getInstance().setGesturePwd(null);
                        UserSettingModule.getInstance().setNeedUserTimeout(false);
                    }
                }


            }
        });
        modifyGestureentryLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PadGesturemodifyViewItem padGesturemodifyViewItem=new PadGesturemodifyViewItem(context);
                padGesturemodifyViewItem.setItemID("PadGestureCheckViewItem");
                pushItem(padGesturemodifyViewItem);
            }
        });
    }
    /**
     * Builds a one-button notice that cannot be dismissed by touching outside it, and shows it
     * only if the created dialog is not already showing.
     */
    private void showHitDialog(){

        PadNormalDialog.Builder     mHitDialog = new PadNormalDialog.Builder(context);
        mHitDialog.setMessage(context.getResources().getString(R.string.m05_l_admin_force_start_gesture_password));
        mHitDialog.setTitle(context.getResources().getString(R.string.m05_l_hint));
        mHitDialog.create().setCanceledOnTouchOutside(false);
        mHitDialog.setPositiveButton(context.getResources().getString(R.string.m01_str_common_sure), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        if(!mHitDialog.create().isShowing())
            mHitDialog.create().show();

    }
    /**
     * Registers size rules with viewRefresher by view ID: one text size of 18 shared by two
     * labels, and two layout-size rules with fixed arguments, the first shared by two views.
     */
    protected void addRefreshStrategy() {
        TextSizeStrategy textSizeStrategy = new TextSizeStrategy(18);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.get_check_code, textSizeStrategy);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.detail_time, textSizeStrategy);

        LayoutSizeStrategy layoutSizeStrategy1 = new LayoutSizeStrategy(
                0, 50, 52, 54);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.cet_bind_idCardNum, layoutSizeStrategy1);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.top_space, layoutSizeStrategy1);

        LayoutSizeStrategy layoutSizeStrategy2 = new LayoutSizeStrategy(
                0, 20, 20, 30);
        viewRefresher.addStrategy(com.jrmf360.rplib.R.id.device_title, layoutSizeStrategy2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootview is null until getContentView has run, so a resume before that does nothing;
        // otherwise the views are rebuilt from the stored settings, which is how the box picks up
        // a password saved on the pushed set screen.
        if(rootview != null){
            initView(rootview);
        }
    }

    @Override
    protected void handleEvent(Event event) {

    }
}
