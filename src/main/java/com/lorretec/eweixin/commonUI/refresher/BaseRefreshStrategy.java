package com.lorretec.eweixin.commonUI.refresher;

import android.view.View;

import com.lorretec.easymi.portal.setting.SettingModule;

/** Sizes one view by the font style: one size for each of the styles 0, 1 and 2. */
public abstract class BaseRefreshStrategy {
    private final int[] sizes;

    protected BaseRefreshStrategy(int size0, int size1, int size2) {
        sizes = new int[]{size0, size1, size2};
    }

    /** One size given: the large and extra large styles scale it by 1.15 and 1.3. */
    protected BaseRefreshStrategy(int size) {
        this(size, Math.round(size * 1.15f), Math.round(size * 1.3f));
    }

    /** The size for the current font style (an unknown style counts as standard). */
    protected int currentSize() {
        int style = SettingModule.getInstance().getFontStyle();
        return sizes[style >= 0 && style < sizes.length ? style : 0];
    }

    public abstract void refreshSelf(View view);
}
