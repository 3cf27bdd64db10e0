package com.lorretec.eweixin.portalUI.setting.gesture;

import com.lorretec.eweixin.portal.user.UserSettingModule;
import com.selnotix.kkplus.R;

/**
 * Setting a gesture password: it is stored once it is drawn twice alike, with at least 4 points,
 * and storing it switches the lock on.
 */
public class GestureSetting {
    private static final int MIN_POINTS = 4;

    /** The first drawing of the gesture being set; null before it. */
    private String firstPattern;

    /** Takes one drawing: the prompt to show next, or 0 when the gesture is stored. */
    public int draw(String pattern) {
        if (pattern.length() < MIN_POINTS) {
            return R.string.gesture_too_short;
        } else if (firstPattern == null) {
            firstPattern = pattern;
            return R.string.gesture_draw_again;
        } else if (!firstPattern.equals(pattern)) {
            firstPattern = null;
            return R.string.gesture_not_match;
        }
        UserSettingModule.getInstance().setGesturePwd(pattern);
        UserSettingModule.getInstance().setNeedUserTimeout(true);
        return 0;
    }
}
