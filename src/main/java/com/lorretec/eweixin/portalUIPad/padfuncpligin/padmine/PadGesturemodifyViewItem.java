/*
 * Puts a check of the stored gesture in front of the parent's set flow. Until a drawing equals
 * UserSettingModule's stored gesture, drawings are only compared and the prompt asks again. After
 * a match, each drawing goes to the parent's onDrawn, which stores the new gesture.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.eweixin.portal.user.UserSettingModule;

/** Modifies the gesture password: the stored gesture is drawn first, then the new one as when setting it. */
public class PadGesturemodifyViewItem extends PadGestureSetViewItem {
    /**
     * False until the old gesture matches; once true it stays true for this item.
     */
    private boolean oldChecked;

    public PadGesturemodifyViewItem(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {
        View view = super.getItemView();
        ((TextView) view.findViewById(R.id.title)).setText(R.string.gesture_modify);
        // prompt was already set by super.getItemView, so writing it afterwards replaces the
        // parent's first prompt.
        prompt.setText(R.string.pad_gesture_draw_old);
        return view;
    }

    @Override
    protected void onDrawn(String pattern) {
        if (oldChecked) {
            super.onDrawn(pattern);
        } else if (pattern.equals(UserSettingModule.getInstance().getGesturePwd())) {
            oldChecked = true;
            prompt.setText(R.string.gesture_draw);
        } else {
            // A wrong drawing leaves oldChecked false; retries are not counted here.
            prompt.setText(R.string.pad_gesture_old_wrong);
        }
    }
}
