package com.lorretec.eweixin.portalUI.utils.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the app's scrollable pages, declared in their layouts. */
public class OverScrollWebView extends WebView {

    public OverScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
