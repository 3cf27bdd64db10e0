/*
 * Lets the user edit one piece of text supplied by the caller and hands the trimmed result back.
 * The intent supplies a title, the starting text and a maximum length, which defaults to 300. A
 * text watcher enforces that limit and keeps the confirm button's counter up to date. Tapping
 * confirm returns the text under "result_content" with RESULT_OK. Back cancels at once when the
 * trimmed text is unchanged and otherwise asks for confirmation before cancelling.
 */
package com.ali.meeting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.meeting.ui.base.TitleManageActivity;
import com.ali.meeting.ui.widget.CustomToast;
import com.selnotix.kkplus.R;
import com.lorretec.eweixin.portalUI.setting.CenterWindowTips;

public class TextEditActivity extends TitleManageActivity {
    private EditText editText;
    private int maxLength;
    /**
     * Starting text; initData turns a missing extra into "", and onClickBack compares against it
     * to decide whether there are unsaved changes.
     */
    private String editContent;
    private String titleText;
    private TextView complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_common_activity_text_edit);

        // initData must run first because initViews reads titleText, editContent and maxLength,
        // which it fills.
        initData();
        initViews();
    }

    private void initData() {
        titleText = getIntent().getStringExtra("title_text");
        editContent = getIntent().getStringExtra("edit_content");
        // Substituting "" keeps the length() calls in initViews and the trim comparison in
        // onClickBack from meeting null.
        editContent = editContent == null ? "" : editContent;
        maxLength = getIntent().getIntExtra("max_length", 300);
    }

    private void initViews() {

        setTitleName(titleText);
        editText = (EditText) findViewById(R.id.text_edit);
        editText.setText(editContent);
        // Puts the cursor after the last character so typing continues the existing text.
        editText.setSelection(editContent.length());

        // This view acts as the confirm button, and its label also carries the character counter
        // built by setCompleteText.
        complete = (TextView) findViewById(R.id.ll_attachment_list);
        setCompleteText(editContent.length());
        complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The returned text is trimmed, so leading and trailing whitespace is dropped from
                // the result.
                String content = editText.getText().toString().trim();
                hideSoftInputKeyboard();
                Intent data = new Intent();
                data.putExtra("result_content", content);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit is checked on the trimmed text, so spaces at the ends don't count.
                // With maxLength 300, pasting text that trims to 305 characters shows the tip,
                // keeps the first 300 and sets the counter to 300/300.
                String text = s.toString().trim();
                int length = text.length();
                if (length > maxLength) {
                    CustomToast.showToast(context,
                            String.format(getString(R.string.m_common_text_edit_over_length_tip), maxLength));
                    text = text.substring(0, maxLength);
                    length = text.length();
                    // setText runs this watcher again. The new text is already trimmed and at most
                    // maxLength long, so the second pass only refreshes the counter. Truncation
                    // also strips end whitespace from the field itself.
                    editText.setText(text);
                    editText.setSelection(length);
                }
                setCompleteText(length);
            }
        });

    }

    /**
     * Builds a label such as "Sure(12/300)": the confirm string followed by the current length and
     * the limit.
     */
    private void setCompleteText(int length) {
        String sureStr = getString(R.string.m01_str_common_sure) + "(" + length
                + "/" + maxLength + ")";
        complete.setText(sureStr);
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same unsaved-changes check as the title bar's
        // back action.
        onClickBack();
    }

    @Override
    protected void onClickBack() {
        String content = editText.getText().toString().trim();
        // Both sides are trimmed, so edits that only add or remove whitespace at the ends count as
        // unchanged and close without a prompt.
        if (editContent.trim().equals(content)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            CenterWindowTips tips = new CenterWindowTips(TextEditActivity.this);
            tips.setContentStr(getResources().getString(R.string.m_common_text_edit_cancel_tip));
            tips.setsureButtonStr(getResources().getString(R.string.m05_l_center_btn_sure));
            tips.setType(2);
            tips.setClickListener(new CenterWindowTips.OnClickListener() {

                @Override
                public void onSureClick() {
                    // Confirming the discard returns RESULT_CANCELED with no data. onCancelClick
                    // does nothing here, so the editor stays open.
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onCancelClick() {
                }
            });
            tips.show();
        }
    }
}
