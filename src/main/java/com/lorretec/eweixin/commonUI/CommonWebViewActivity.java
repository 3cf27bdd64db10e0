/*
 * Shows a web page whose address and title arrive as the "url" and "title" intent extras, in a
 * WebView that initView configures before the first load. Load progress drives a progress bar, and
 * a main-frame load error swaps the WebView for an error page until the hint text is tapped, which
 * clears errorFlag and reloads. Once a page has finished without error, later http or https
 * navigations go to an external app through ACTION_VIEW instead of loading inside the WebView.
 * Delayed show/hide tasks check mWebView for null because onDestroy destroys and clears it.
 */
package com.lorretec.eweixin.commonUI;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.log.Log;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;

public class CommonWebViewActivity extends TitleManageActivity {

    private final String TAG = "CommonWebViewActivity";
    /**
     * Set once in onCreate from the "url" extra and loaded right after initView; the retry tap
     * uses reload, so this is not read again.
     */
    private String url;

    /**
     * Despite the name, this becomes true only after a page has finished without a main-frame
     * error, and it is never cleared; from then on shouldOverrideUrlLoading sends http and https
     * links out of the app.
     */
    boolean mIsPageLoading = false;
    /**
     * A main-frame onReceivedError sets this, and only the retry tap clears it. While it is set,
     * onPageFinished leaves the error page showing.
     */
    private boolean errorFlag = false;
    /**
     * Assigned in initView and set to null in onDestroy; every delayed task tests it for null
     * before touching it.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);

        url = getIntent().getStringExtra("url");
        setTitleName(getIntent().getStringExtra("title"));
        // The settings and clients must be in place before loadUrl, or the first page's progress,
        // errors and link handling would use WebView defaults.
        initView();
        mWebView.loadUrl(url);
    }

    private void initView() {
        mWebView = findViewById(R.id.web_view);
        final ProgressBar mProgressBar =  findViewById(R.id.download_line);
        final LinearLayout errorPage = findViewById(R.id.unread_person);
        TextView tvHint = findViewById(R.id.hintMsg);
        WebSettings mWebSettings = mWebView.getSettings();

        mWebSettings.setJavaScriptEnabled(true);//是否支持js
        mWebSettings.setSupportZoom(true);//是否支持缩放
        mWebSettings.setBuiltInZoomControls(true);//是否显示缩放控件
        mWebSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);//字体尺寸NORMAL正常
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        mWebSettings.setAllowFileAccess(false);//是否允许文件访问
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);//flash插件支持
        mWebSettings.setDomStorageEnabled(true);//DOM storage支持
        mWebSettings.setDatabaseEnabled(true);//开启localStorage必须设置此参数
        // localStorage database files are kept in the app-private "localstorage" directory.
        mWebSettings.setDatabasePath(context.getDir("localstorage", MODE_PRIVATE).getPath());//localStorage缓存路径
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);


        mWebView.setVerticalScrollBarEnabled(false);//设置垂直滚动条不显示
        mWebView.setHorizontalScrollBarEnabled(false);//设置水平滚动条不显示

        // setAcceptThirdPartyCookies and setMixedContentMode exist only from API 21, which is why
        // they are applied only above KITKAT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);// 允许使用第三方cookies
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);// 允许网页同时加载http和https的图片地址
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebSettings.setSavePassword(false);// 关闭webview中密码保存功能
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.debug(TAG, "shouldOverrideUrlLoading url:" + url + " mIsPageLoading :" + mIsPageLoading);
                String lower = url.toLowerCase();

                // 在页面已load之后，http链接交给外部应用打开
                if (mIsPageLoading && (lower.startsWith("http://") || lower.startsWith("https://"))) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return true;
                }
                // Returning false keeps the navigation inside the WebView, both before the first
                // successful finish (such as redirects of the initial load) and for any scheme
                // other than http or https.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.error(TAG, "onReceivedError >>" + error.getErrorCode());
                // Failures of sub-resources such as images or scripts fall through to the default
                // handling and leave the page visible; only main-frame failures bring up the error
                // page.
                if (!request.isForMainFrame()) {
                    super.onReceivedError(view, request, error);
                    return;
                }
                // errorFlag is set immediately, so any onPageFinished task that runs afterwards
                // returns without showing the WebView; the view swap itself is posted with a 200
                // ms delay.
                errorFlag = true;
                errorPage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView == null) return;
                        errorPage.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                    }
                },200);

                super.onReceivedError(view, request, error);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.error(TAG, "onReceivedSslError >> ");
                handler.cancel();//证书错误时取消加载
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.debug(TAG, "onPageFinished >> " + url);
                super.onPageFinished(view, url);
                // After 100 ms this hides the error page, shows the WebView and turns on external
                // link handling, unless errorFlag is set or onDestroy has already cleared
                // mWebView.
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (errorFlag) return;
                        if (mWebView == null) return;

                        Log.debug(TAG, "show webview");
                        errorPage.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);

                        mIsPageLoading = true;
                    }
                },100);

            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.debug(TAG, "newProgress:" + newProgress);
                // Example: a value of 35 makes the bar visible (if it was gone) at 35; 100 hides
                // it until the next value below 100 arrives.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


        tvHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing errorFlag first lets the reload's onPageFinished show the WebView
                // again; if the reload fails, onReceivedError sets the flag back.
                errorFlag = false;
                mWebView.reload();
            }
        });

    }


    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy the field is nulled, so tasks the clients posted earlier stop at their
        // null checks instead of using a destroyed WebView.
        mWebView.destroy();
        mWebView = null;
    }
}
