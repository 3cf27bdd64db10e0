/*
 * Lets the user pick one of three font styles with a radio group. On create, the stored style
 * checks its row. Each change stores the style's index, broadcasts the change and refreshes this
 * screen's views through viewRefresher, whose preview strategy is registered in
 * addRefreshStrategy.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.widget.RadioGroup;

import com.selnotix.kkplus.R;
import com.lorretec.easymi.portal.setting.SettingModule;
import com.lorretec.eweixin.commonUI.refresher.TextSizeStrategy;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;

/**
 * Text size: the three font styles (standard, large, extra large). The pick is stored through
 * SettingModule at once; this screen re-sizes its sample, the others when they show again.
 */
public class TextSizeActivity extends TitleManageActivity {
    /** The rows of font styles 0, 1 and 2. */
    private static final int[] STYLE_ROWS = {R.id.text_size_standard, R.id.text_size_large, R.id.text_size_extra_large};

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.my_setting_text_size);
        setTitleName(getResources().getString(R.string.m05_str_textsize_title));
        RadioGroup group = (RadioGroup) findViewById(R.id.text_size_group);
        int style = SettingModule.getInstance().getFontStyle();
        // A stored style out of range falls back to row 0 (standard), so it cannot index past the
        // array. check runs before the listener is set, so this initial check stores nothing.
        group.check(STYLE_ROWS[style >= 0 && style < STYLE_ROWS.length ? style : 0]);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked row id is mapped back to its index; for example, text_size_large
                // gives style 1, which is what gets stored.
                for (int i = 0; i < STYLE_ROWS.length; i++) {
                    if (STYLE_ROWS[i] == checkedId) {
                        SettingModule.getInstance().setFontStyle(i);
                        EWeixinBroadcastSender.getInstance().sendTextSizeChangeBC();
                        viewRefresher.doRefresh();
                    }
                }
            }
        });
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void addRefreshStrategy() {
        super.addRefreshStrategy();
        viewRefresher.addStrategy(R.id.text_size_preview, new TextSizeStrategy(17));
    }
}
