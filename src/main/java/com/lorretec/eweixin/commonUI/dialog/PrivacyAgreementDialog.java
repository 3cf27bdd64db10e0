/*
 * Shows the agreement page from the "kk_privacy_agreement_url" global config in a dialog that only
 * its two buttons can close. One button stores the consent in ConfigManager and closes the dialog;
 * the other closes it and finishes every activity through ActivityManager.
 */
package com.lorretec.eweixin.commonUI.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.selnotix.kkplus.R;

/** The server's privacy agreement page: Accept stores the consent, Decline ends the app. */
public class PrivacyAgreementDialog extends Dialog {

    public PrivacyAgreementDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.privacy_agreement_dialog);
        // The page and its buttons across nine tenths of the screen, at most 600 dp (a pad).
        getWindow().setLayout(Math.min(context.getResources().getDisplayMetrics().widthPixels * 9 / 10,
                AndroidUtil.dip2px(context, 600)), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so neither back nor a tap outside closes the page before a choice is
        // made.
        setCancelable(false);
        WebView webView = findViewById(R.id.web_view);
        // With a WebViewClient set, links the page opens load inside this WebView instead of a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ConfigManager.getInstance().getGlobalConfig("kk_privacy_agreement_url"));
        ((Button) findViewById(R.id.text_check_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent is stored before the dismiss, so it is already saved when the
                // dismiss listeners run.
                ConfigManager.getInstance().setPrivacyAgreement(true);
                dismiss();
            }
        });
        ((Button) findViewById(R.id.fragment_place)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activities finish, so its window is not left
                // attached to a closing screen.
                dismiss();
                ActivityManager.getInstance().finishAll();
            }
        });
    }
}
