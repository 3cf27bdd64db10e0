package com.lorretec.eweixin.portalUIPad.setting.popdialog;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/** How a pop-dialog panel comes in and goes out. */
public class PopDialogAnimation {

    public enum AnimationType {
        /** Slides in from the right and fades in. */
        DEFAULT
    }

    /**
     * Starts the coming panel's animation; out is true when the panel goes away: it goes at once, with
     * any animation of it stopped, so that no removed panel is still drawn over the one shown.
     */
    public static void executeAnimation(AnimationType type, View view, boolean out) {
        if (view == null) {
            return;
        }
        if (out) {
            view.clearAnimation();
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(200);
        view.startAnimation(set);
    }
}
