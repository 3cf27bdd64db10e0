package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.TimerDetectedModule;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.lorretec.eweixin.portalUI.setting.gesture.GesturePatternView;
import com.lorretec.eweixin.portalUI.utils.CustemToast;

/**
 * Sets the gesture password: drawn twice alike, with at least 4 points. Storing it switches the
 * lock on, and the pane closes.
 */
public class PadGestureSetViewItem extends BaseItem {
    private static final int MIN_POINTS = 4;

    protected TextView prompt;
    /** The first drawing of the new gesture; null before it. */
    private String firstPattern;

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
        TimerDetectedModule.getInstance().isSettingGesturePwd = true;
    }

    /** A drawing of the new gesture. */
    protected void onDrawn(String pattern) {
        if (pattern.length() < MIN_POINTS) {
            prompt.setText(R.string.gesture_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            prompt.setText(R.string.gesture_draw_again);
        } else if (!firstPattern.equals(pattern)) {
            firstPattern = null;
            prompt.setText(R.string.gesture_not_match);
        } else {
            UserSettingModule.getInstance().setGesturePwd(pattern);
            UserSettingModule.getInstance().setNeedUserTimeout(true);
            CustemToast.showToast(context, context.getString(R.string.gesture_saved));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        TimerDetectedModule.getInstance().isSettingGesturePwd = false;
        super.onDestroy();
    }
}
