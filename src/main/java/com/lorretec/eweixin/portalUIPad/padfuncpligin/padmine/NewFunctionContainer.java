/*
 * Shows a feature-introduction page in a WebView inside a stack container. When getContentView
 * builds the page, initView takes the URL from getItemID(), loads it if it is non-null, and
 * installs a WebViewClient that keeps link navigation inside the same WebView. handleEvent records
 * an event's name in versionUrl, but initView overwrites that field with getItemID() when it runs.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.log.Log;
import com.lorretec.eweixin.commonUI.containerframework.Event;
import com.lorretec.eweixin.commonUI.containerframework.StackContainer;
import com.lorretec.eweixin.portalUI.utils.scrollable.OverScrollWebView;

public class NewFunctionContainer extends StackContainer {

    private ImageView back;
    private TextView title;
    private LinearLayout webContainer;
    private String versionUrl = null;
    OverScrollWebView overScrollWebView;
    WebView webview = null;

    public NewFunctionContainer(Activity context) {
        super(context);
    }

    public void onCreate() {
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void handleEvent(Event e) {
        // Only stores and logs the name; nothing reloads the WebView here.
        versionUrl = e.name;
        Log.debug("ABC","handleEvent versionUrl :" + versionUrl);
    }

    @Override
    public View getContentView() {
        View view = View.inflate(context, R.layout.pad_my_setting_new_features, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        back = (ImageView) view.findViewById(R.id.symbol_row_one_7);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        title = (TextView) view.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.m05_str_mysetting_function_introduce));

        // A null ID leaves the WebView empty; no fallback page is loaded.
        versionUrl = getItemID();
        Log.error("ABC","versionUrl :" + versionUrl);
        webContainer = (LinearLayout) view.findViewById(R.id.listview_email_record);
        webview = (WebView) view.findViewById(R.id.webview);
        if(versionUrl != null )
        webview.loadUrl(versionUrl);

        // Loading the tapped URL and returning true keeps followed links in this WebView instead
        // of handing them to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }
        });
    }

}
