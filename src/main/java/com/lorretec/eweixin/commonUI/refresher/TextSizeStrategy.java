/*
 * Sets a TextView's text size in sp by the font style; new TextSizeStrategy(14) gives 14, 16 and
 * 18 sp.
 */
package com.lorretec.eweixin.commonUI.refresher;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** A text's size in sp by the font style. */
public class TextSizeStrategy extends BaseRefreshStrategy {

    public TextSizeStrategy(int sp) {
        super(sp);
    }

    public TextSizeStrategy(int sp0, int sp1, int sp2) {
        super(sp0, sp1, sp2);
    }

    @Override
    public void refreshSelf(View view) {
        // A view that is not a TextView is left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSize());
        }
    }
}
