/*
 * Hosts the pattern view for entering a new gesture password and hands each drawn pattern to a
 * GestureSetting. GestureSetting answers with the next prompt's string id, or 0 when it is done.
 * While the item lives, TimerDetectedModule's isSettingGesturePwd is raised in onCreate and
 * lowered in onDestroy. onDrawn and prompt are protected so a subclass can step in before drawings
 * reach this flow.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.TimerDetectedModule;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.portalUI.setting.gesture.GesturePatternView;
import com.lorretec.eweixin.portalUI.setting.gesture.GestureSetting;
import com.lorretec.eweixin.portalUI.utils.CustemToast;

/**
 * Sets the gesture password: drawn twice alike, with at least 4 points. Storing it switches the
 * lock on, and the pane closes.
 */
public class PadGestureSetViewItem extends BaseItem {
    /**
     * Protected so a subclass can change the starting prompt after super.getItemView; null until
     * getItemView runs.
     */
    protected TextView prompt;
    /**
     * Kept for the item's whole life, so the same GestureSetting receives every drawing in order.
     */
    private final GestureSetting setting = new GestureSetting();

    public PadGestureSetViewItem(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {
        View view = View.inflate(context, R.layout.pad_my_gesture_set, null);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.gesture_set);
        view.findViewById(R.id.symbol_row_one_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        prompt = (TextView) view.findViewById(R.id.gestureentry_setting_text);
        prompt.setText(R.string.gesture_draw);
        ((GesturePatternView) view.findViewById(R.id.gesture_pattern)).setOnPatternListener(new GesturePatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                onDrawn(pattern);
            }
        });
        return view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Raised here and lowered only in onDestroy, so it stays true while this item exists.
        TimerDetectedModule.getInstance().isSettingGesturePwd = true;
    }

    /** A drawing of the new gesture. */
    protected void onDrawn(String pattern) {
        // A nonzero result is shown as the next prompt's string id. A result of 0 means the
        // gesture is accepted, so a toast confirms it and the item finishes.
        int next = setting.draw(pattern);
        if (next != 0) {
            prompt.setText(next);
        } else {
            CustemToast.showToast(context, context.getString(R.string.gesture_saved));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Lowered before super.onDestroy runs.
        TimerDetectedModule.getInstance().isSettingGesturePwd = false;
        super.onDestroy();
    }
}
