package com.lorretec.eweixin.portalUI.setting;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

/** A settings screen that shows a text under its title, with an optional switch and button (layout setting_page). */
public class SettingPageActivity extends TitleManageActivity {
    protected TextView pageText;
    protected CheckBox pageCheck;
    protected Button pageButton;

    protected void showPage(String title, String text) {
        setContentView(R.layout.setting_page);
        setTitleName(title);
        pageText = (TextView) findViewById(R.id.setting_page_text);
        pageCheck = (CheckBox) findViewById(R.id.setting_page_check);
        pageButton = (Button) findViewById(R.id.setting_page_button);
        pageText.setText(text);
    }

    @Override
    protected void onClickBack() {
        finish();
    }
}
