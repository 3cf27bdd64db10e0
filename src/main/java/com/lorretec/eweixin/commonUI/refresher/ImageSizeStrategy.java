/*
 * Sizes an image as a square: its width and height both take the current font style's dp size,
 * converted to pixels.
 */
package com.lorretec.eweixin.commonUI.refresher;

import android.view.View;
import android.view.ViewGroup;

import com.lorretec.common.util.AndroidUtil;

/** An image's width and height in dp by the font style. */
public class ImageSizeStrategy extends BaseRefreshStrategy {

    public ImageSizeStrategy(int dp) {
        super(dp);
    }

    public ImageSizeStrategy(int dp0, int dp1, int dp2) {
        super(dp0, dp1, dp2);
    }

    @Override
    public void refreshSelf(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params yet is left as it is.
        if (params != null) {
            params.width = params.height = AndroidUtil.dip2px(view.getContext(), currentSize());
            view.setLayoutParams(params);
        }
    }
}
