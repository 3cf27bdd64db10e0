package com.lorretec.eweixin.commonUI.refresher;

import android.view.View;
import android.view.ViewGroup;

import com.lorretec.common.util.AndroidUtil;

/** A layout's height in dp by the font style (mode 0, the height, is the only mode). */
public class LayoutSizeStrategy extends BaseRefreshStrategy {

    public LayoutSizeStrategy(int mode, int dp0, int dp1, int dp2) {
        super(dp0, dp1, dp2);
    }

    @Override
    public void refreshSelf(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = AndroidUtil.dip2px(view.getContext(), currentSize());
            view.setLayoutParams(params);
        }
    }
}
