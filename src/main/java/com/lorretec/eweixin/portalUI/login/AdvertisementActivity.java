/*
 * Shows a splash advertisement picked from locally stored ads, counts down to an automatic skip,
 * and opens the ad's page in an embedded WebView when the image is tapped. childOnCreate sets the
 * layout, then initView configures the WebView and listeners, and ininData picks the ad, draws its
 * image, records a show, starts the countdown and hides the title bar. Timer expiry, the skip and
 * quit buttons, and back with no web history all end in skipAdvert, which either just finishes or
 * opens KKMainActivity. The chosen ad and the countdown timer are shared by the click listener,
 * the WebView callbacks and onDestroy, so ininData must run before any of them fire.
 */
package com.lorretec.eweixin.portalUI.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.TimerDetectedModule;
import com.lorretec.common.log.Log;
import com.lorretec.common.util.BitmapUtil;
import com.lorretec.common.util.ListUtil;
import com.lorretec.common.util.NetworkUtil;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.clientUpdate.ClientUpdateModule;
import com.lorretec.eweixin.portal.ad.Advertisement;
import com.lorretec.eweixin.portal.ad.AdvertisementDAO;
import com.lorretec.eweixin.portal.ad.AdvertisementModule;
import com.lorretec.eweixin.portal.chat.emoji.FaceModule;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUI.other.WebMoreModule;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends EWeixinManagedActivity {


    private Context mContext;
    private ImageView adImage;
    private TextView adSkip;
    private TextView mTxtMore;
    private TextView adTitle;
    private TextView adBack;
    private TextView adQuit;
    private AdCountDownTimer adCountDownTimer;
    private LinearLayout linearTitle;
    /**
     * Chosen once in ininData; its id, page_url and image path are read later by the click handler
     * and the page-finished callback.
     */
    private Advertisement ad;

    private ProgressBar mProgressBar;
    private View errorPage;
    private WebView webView;

    /**
     * Action codes passed to the advertisement statistics call: 1 when the ad is displayed, 2 when
     * its image is tapped.
     */
    private final int ACTION_TYPE_SHOW = 1;
    private final int ACTION_TYPE_CLICK = 2;
    private WebMoreModule webMoreModule;
    /**
     * Title of the last finished page, also copied into the title bar text.
     */
    private String title = "";

    @Override
    protected void childOnCreate() {
        super.childOnCreate();

        excludeFromFinish = true;

        setContentView(R.layout.activity_splash);

        // initView must come first because ininData writes into the views it looks up and reuses
        // the timer the listeners cancel.
        initView();

        ininData();
    }

    private void initView() {

        mTxtMore = (TextView) findViewById(R.id.pad_todo_click);
        mTxtMore.setVisibility(View.GONE);

        adImage = (ImageView) findViewById(R.id.category_layout);
        adSkip = (TextView) findViewById(R.id.comment_count);
        adTitle = (TextView) findViewById(R.id.copyright);
        adBack = (TextView) findViewById(R.id.cap_char_to_low);
        adQuit = (TextView) findViewById(R.id.codeImage);
        linearTitle = (LinearLayout) findViewById(R.id.iv_open_rp);

        mProgressBar = (ProgressBar) findViewById(R.id.download_line);
        errorPage = findViewById(R.id.unread_person);
        webView = (WebView) findViewById(R.id.decode_succeeded);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置缩放
        webSettings.setSupportZoom(true);//support zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);  //设置字体大小
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能

        String cacheDirPath = context.getDir("localstorage", MODE_PRIVATE).getPath();
        Log.debug("BaseActivity", "localstorage path:" + cacheDirPath);

        webSettings.setDatabasePath(cacheDirPath); //设置数据库存储目录

        //渲染的优先权
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //将页面调整到适合屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        /**
         * 允许 HTTPS 与 HTTP 混合内容，并接受第三方 Cookie
         */
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        /**
         * WebView 关闭密码保存
         */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }

        // Each view gets its own listener instance; all of them dispatch on the clicked view's id.
        adImage.setOnClickListener(new AdOnClickListener());
        adSkip.setOnClickListener(new AdOnClickListener());
        adBack.setOnClickListener(new AdOnClickListener());
        adQuit.setOnClickListener(new AdOnClickListener());
        errorPage.setOnClickListener(new AdOnClickListener());

        //设置js参数获取类
        webView.addJavascriptInterface(new WebMoreModule.paramFetcher(), "__js2java_proxy");
        //WebView 加载网页动作
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //页面内跳转 false
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //设置 加载的界面标题
                title = view.getTitle();
                adTitle.setText(title);

                List<WebMoreModule.ShareType> options = new ArrayList<>();
                options.add(WebMoreModule.ShareType.MENU_SHARE_WX);
                options.add(WebMoreModule.ShareType.MENU_SHARE_WX_TIMELINE);
                options.add(WebMoreModule.ShareType.MENU_SHARE_SYSTEM);
                options.add(WebMoreModule.ShareType.MENU_COPY_URL);
                options.add(WebMoreModule.ShareType.MENU_RELOAD);

                webMoreModule = WebMoreModule.getInstance(options);
                // ad.id is read here, so this relies on ininData having set ad before any page
                // loads.
                webMoreModule.onPageFinishedWebUrl(webView, context, mTxtMore, ad.id);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only a failure of the main document hides the more button; errors on images or
                // scripts inside the page are ignored.
                if (request.isForMainFrame()) {
                    Log.error("ADC", "onReceivedError  isForMainFrame ");
                    mTxtMore.setVisibility(View.GONE);
                }
            }

        });

        //WebView加载网页进度事件
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                //控制进度条显示
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    if (!NetworkUtil.CheckNetWork(mContext)) {
                        errorPage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else {
                        errorPage.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

    }

    /**
     * Picks the ad to show. In random mode, if the ad-state query returns an empty list, the table
     * is refreshed with updateAdStateAll and queried again, and the first row of that second
     * result is used, so that list must not be empty here; the list is then passed back to
     * updateAdState. Otherwise a single ad comes from queryAdInformation.
     */
    private void ininData() {
        mContext = AdvertisementActivity.this;
        boolean isRandom = AdvertisementModule.getInstance().getRandomAdverting();

        if (isRandom) {
            List<Advertisement> adStateAdvertisements = AdvertisementDAO.queryAdStateList();
            if (ListUtil.isEmpty(adStateAdvertisements)) {
                //通知数据库 所有的advertisement 参与随机

                AdvertisementDAO.updateAdStateAll();
            }

            adStateAdvertisements = AdvertisementDAO.queryAdStateList();
            ad = adStateAdvertisements.get(0);

            //通知数据库 advertisement 被展示了
            AdvertisementDAO.updateAdState(adStateAdvertisements);
        } else {
            ad = AdvertisementDAO.queryAdInformation();
        }

        // The stored image file is decoded with 2000 as both size arguments before it is shown.
        Bitmap adBitmap = BitmapUtil.getScaledBitmap2(ad.local_path,2000,2000);
        adImage.setImageBitmap(adBitmap);

        //统计发送
        AdvertisementModule.getInstance().userActionAdvertisedStatistics(ACTION_TYPE_SHOW, ad.id);

        // One extra second is added to the ad's interval: an interval of 5 gives a 6000 ms
        // countdown ticking every 1000 ms, after which onFinish calls skipAdvert.
        adCountDownTimer = new AdCountDownTimer((ad.interval + 1) * 1000, 1000);
        adCountDownTimer.start();

        isShowTitleBarAndStateBar(linearTitle, false, false);

        // An ad with an empty page_url loses its image click, so it can neither record a click nor
        // open a page; page_url must be non-null here.
        if (ad.page_url.length() == 0) {
            adImage.setOnClickListener(null);
        }

    }

    /**
     * 跳到首页
     */
    private void skipAdvert() {

        ClientUpdateModule.getInstance().notifyAdTimer();
        if (UserManager.getInstance().getCurrUser() == null || TimerDetectedModule.getInstance().isSettingGesturePwd) {
            finish();
        } else {
            Intent intent = new Intent(this, KKMainActivity.class);
            intent.putExtra("offline_logine", true);
            startActivity(intent);

            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * 页面显示返回操作界面
     *
     * @param isShow
     */
    private void isShowTitleBarAndStateBar(final View view, boolean isShow, boolean isShowState) {
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isShowState) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                view.requestLayout();
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                view.requestLayout();
            }
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestLayout();
            }
        }, 20);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first shows the quit button and steps back through the ad page's history, consuming
        // the key; with no history left it leaves the ad and passes the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            adQuit.setVisibility(View.VISIBLE);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                skipAdvert();
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is stopped, its cache and history cleared, and then destroyed; it is not
        // used again after this.
        if (webView != null) {
            webView.stopLoading();
            //清除网页访问留下的缓存
            webView.clearCache(true);
            //清除当前 WebView 访问的历史记录
            webView.clearHistory();
            //释放 WebView 占用的资源
            webView.destroy();
        }

        // Cancelling here keeps onFinish from calling skipAdvert after the activity is gone; the
        // timer is always created in ininData during creation.
        adCountDownTimer.cancel();

    }

    class AdOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.codeImage:
                    // Leaves the ad without cancelling the countdown.
                    skipAdvert();

                    break;
                case R.id.comment_count:
                    // The timer is cancelled before leaving so that onFinish cannot call
                    // skipAdvert a second time.
                    adCountDownTimer.cancel();
                    skipAdvert();
                    break;
                case R.id.category_layout:
                    //统计发送
                    AdvertisementModule.getInstance().userActionAdvertisedStatistics(ACTION_TYPE_CLICK, ad.id);

                    adCountDownTimer.cancel();
                    adSkip.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);

                    mProgressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    String url = FaceModule.fitWWW(ad.page_url);

                    webView.loadUrl(url);
                    isShowTitleBarAndStateBar(linearTitle, true, true);
                    break;
                case R.id.cap_char_to_low:
                    // Same rule as the hardware back key: go back in web history if possible,
                    // otherwise leave the ad.
                    adQuit.setVisibility(View.VISIBLE);
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        skipAdvert();
                    }
                    break;
                case R.id.unread_person:

                    String url1 = FaceModule.fitWWW(ad.page_url);

                    webView.loadUrl(url1);

                    break;
            }
        }
    }

    class AdCountDownTimer extends CountDownTimer {


        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数millisInFuture表示总的倒计时时间，参数countDownInterval表示时间间隔(可用来控制时间显示)
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long s = millisUntilFinished / 1000;
            if (s >= 1) {
                adSkip.setText(getResources().getString(R.string.m01_str_ad_skip) + "\n" + s + "S");
            }

            // While is_show_update_dialog is false the countdown is cancelled at this tick, so
            // onFinish and its skipAdvert do not run from the timer.
            if (!ClientUpdateModule.is_show_update_dialog) {
                adCountDownTimer.cancel();
            }

            //正在设置手势密码时结束广告页
            if(TimerDetectedModule.getInstance().isSettingGesturePwd){

                adCountDownTimer.cancel();
                finish();
            }
        }

        @Override
        public void onFinish() {
            skipAdvert();
        }
    }

}
