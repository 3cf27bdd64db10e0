/*
 * Runs the password-lock settings screen: a three-row MySettingAdapter list plus a gesture pad.
 * Tapping row 1 starts a fresh GestureSetting and shows the pad. Each drawn pattern goes to
 * GestureSetting.draw, whose prompt is shown until it returns 0; then the pad is hidden and the
 * rows are rebuilt. TimerDetectedModule.isSettingGesturePwd is set while a setting runs and is
 * cleared on success and in onDestroy.
 */
package com.lorretec.eweixin.portalUI.setting.gesture;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.common.activity.TimerDetectedModule;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.setting.MySettingAdapter;
import com.lorretec.eweixin.portalUI.setting.SettingItemConf;
import com.lorretec.eweixin.portalUI.utils.CustemToast;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The password lock: a settings list (tips, set or modify the gesture, the lock-screen switch as
 * its third row) and the gesture pad. A gesture is stored once it is drawn twice alike, with at
 * least 4 points; storing it switches the lock on.
 */
public class GestureEntryView extends TitleManageActivity {
    /**
     * The adapter reads this same list, so refreshItems changes it in place and then notifies.
     */
    private final List<SettingItemConf> items = new ArrayList<SettingItemConf>();
    private MySettingAdapter adapter;
    private TextView prompt;
    private GesturePatternView patternView;
    private GestureSetting setting;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.gesture_entry_view);
        setTitleName(getString(R.string.m05_str_mysettingnormal_password_lock));
        prompt = (TextView) findViewById(R.id.gestureentry_setting_text);
        patternView = (GesturePatternView) findViewById(R.id.gesture_pattern);
        ListView list = (ListView) findViewById(R.id.setting_list);
        adapter = new MySettingAdapter(this, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the set/modify row is handled here; row 0 is the tips spacer and row 2 (the
                // lock switch) is not handled by this listener.
                if (position == 1) {
                    startSetting();
                }
            }
        });
        patternView.setOnPatternListener(new GesturePatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                onDrawn(pattern);
            }
        });
        refreshItems();
    }

    private void refreshItems() {
        // The second row reads "modify" when a gesture is stored and "set" when the stored value
        // is null or empty.
        boolean hasPwd = !TextUtils.isEmpty(UserSettingModule.getInstance().getGesturePwd());
        items.clear();
        // The empty name makes row 0 a spacer that shows only the tips.
        items.add(new SettingItemConf("").setSpaceTips(getString(R.string.gesture_tips)));
        items.add(new SettingItemConf(getString(hasPwd ? R.string.gesture_modify : R.string.gesture_set)).setShowMoreIcon(true));
        items.add(new SettingItemConf(getString(R.string.gesture_lock)).setSwitchIcon(true).setNormalSetting(true));
        adapter.notifyDataSetChanged();
    }

    private void startSetting() {
        // A new GestureSetting drops any half-finished first drawing, so tapping the row again
        // restarts from the first draw.
        setting = new GestureSetting();
        TimerDetectedModule.getInstance().isSettingGesturePwd = true;
        prompt.setText(R.string.gesture_draw);
        prompt.setVisibility(View.VISIBLE);
        patternView.setVisibility(View.VISIBLE);
    }

    private void onDrawn(String pattern) {
        // For example, a 3-point drawing returns gesture_too_short, and the pad stays up for
        // another try.
        int next = setting.draw(pattern);
        if (next != 0) {
            prompt.setText(next);
        } else {
            TimerDetectedModule.getInstance().isSettingGesturePwd = false;
            prompt.setVisibility(View.GONE);
            patternView.setVisibility(View.GONE);
            CustemToast.showToast(this, getString(R.string.gesture_saved));
            // Rebuilding the rows turns "set" into "modify" now that a gesture is stored.
            refreshItems();
        }
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared here as well, so leaving in the middle of a setting does not leave the flag on.
        TimerDetectedModule.getInstance().isSettingGesturePwd = false;
        super.onDestroy();
    }
}
