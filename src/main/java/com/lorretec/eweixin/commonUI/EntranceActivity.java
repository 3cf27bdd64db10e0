/*
 * Entry screen: onCreate registers a connection-state receiver and accepts only an intent whose
 * flags are exactly NEW_TASK plus RESET_TASK_IF_NEEDED; otherwise it finishes and onDestroy
 * relaunches it with those flags. For channels other than "selnotix", a market privacy agreement
 * shown in an embedded WebView must be accepted first. Then checkPermission requests missing
 * permissions, prepare waits for the engine, and init opens the phone or pad login screen.
 * finishFlag makes a later resume finish the activity, and the receiver re-shows a privacy dialog
 * for "selnotix" when the agreement version changes.
 */
package com.lorretec.eweixin.commonUI;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotix.kkplus.R;
import com.lorretec.common.activity.ActivityManager;
import com.lorretec.common.activity.ManagedActivity;
import com.lorretec.common.config.Config;
import com.lorretec.common.config.ConfigModule;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.EngineService;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.safe.SafeTool;
import com.lorretec.easymi.portal.PortalInitor;
import com.lorretec.eweixin.commonUI.dialog.PerpetualDialogManager;
import com.lorretec.eweixin.commonUI.dialog.PrivacyAgreementDialog;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.setting.CenterWindowTips;
import com.lorretec.eweixin.portalUIPad.login.PadLoginActivity;
import com.lorretec.eweixin.util.DeviceUtil;

import java.util.ArrayList;

/*应用程序入口界面*/
public class EntranceActivity extends ManagedActivity{
    public static final String TAG = "EntranceActivity";
    /**
     * Request code for checkPermission's request; onRequestPermissionsResult acts only on this
     * code and passes every code to super.
     */
    public static final int FATAL_PERMISSION_CHECK_CODE = 9999;
    /**
     * Stays false until the first onResume, and any later onResume finishes the activity;
     * onRestoreInstanceState and onRequestPermissionsResult set it back to false so the resume
     * after a restore or after the permission dialog keeps the activity open.
     */
    boolean finishFlag = false;

    /**
     * When true, onDestroy releases PortalInitor; onCreate sets it false when it rejects the
     * launch flags, so onDestroy relaunches instead, and onDestroy then sets it back to true.
     */
    boolean releaseFlag = true;

    /**
     * Created with the activity on the UI thread; used for the 1 s exit delay and the 50 ms engine
     * polling.
     */
    Handler innerHander = new Handler();

    boolean testFlag = false;

    //隐私协议界面
    WebView webview;
    /**
     * Privacy-agreement overlay holding the WebView and the agree and decline buttons;
     * checkPrivary shows it and the agree tap hides it.
     */
    LinearLayout container;
    /**
     * Read from the Engine config item "privacyUrl"; loaded when the overlay opens and again on
     * each retry tap.
     */
    String privacyAgreementUrl;
    /**
     * Set once the privacy page has finished without a main-frame error.
     */
    boolean mIsPageLoading = false;

    /**
     * Set by a main-frame error of the privacy page and cleared only by the retry tap; while it is
     * set, the finished-page task leaves the error page showing.
     */
    private boolean errorFlag = false;
    /**
     * Agreement version recorded in init; the receiver compares each incoming version against it,
     * and while it is still null no reset happens.
     */
    private String lastPrivacyAgreementVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(EntranceActivity.TAG,"onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EWeixin.KK.easyMI.cmdConnStateChange");
        // Registered with the permission Constants.KK_BC_SECURE, so only senders holding that
        // permission reach the receiver; this happens before the flag check, so a rejected launch
        // also registers it.
        registerReceiver(receiver, intentFilter, Constants.KK_BC_SECURE, null);
        int flag = getIntent().getFlags();
        Log.error(EntranceActivity.TAG,"start flag >> "+flag);
        // The whole flag word is compared, so an intent carrying an extra flag, e.g.
        // NEW_TASK|RESET_TASK_IF_NEEDED|CLEAR_TOP, also fails and the activity restarts itself
        // through onDestroy.
        if(flag!=(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK)){
            releaseFlag = false;
            Log.debug(EntranceActivity.TAG,"flag 不对， 自杀");
            finish();
            return;
        }

        if(!checkDevice()){
            Toast.makeText(this,R.string.str_device_copyright_fail,Toast.LENGTH_SHORT).show();
            // On the failure path the activity finishes at once, and exitPortal runs 1 s later to
            // close every activity, stop the engine service and exit.
            innerHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPortal();
                }
            },1000);
            finish();
            return;
        }

        // From here on, startup continues through callbacks: the privacy buttons, the permission
        // result and the engine polling.
        checkPrivary();
        Log.debug(EntranceActivity.TAG,"onCreate -- end");
    }
    /**
     * Collects only the permissions not yet granted; example: storage granted but phone state not
     * yields a request for READ_PHONE_STATE alone. With nothing missing it goes straight to
     * prepare; otherwise onRequestPermissionsResult continues.
     */
    private void checkPermission(){

        ArrayList<String> permission = new ArrayList<String>();
        if(PermissionChecker.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED){
            permission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(PermissionChecker.checkSelfPermission(this,android.Manifest.permission.READ_PHONE_STATE)
                != PermissionChecker.PERMISSION_GRANTED){
            permission.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if(!permission.isEmpty()){
            Log.debug(TAG,"requestPermissions -- 检查权限 ");
            ActivityCompat.requestPermissions(this,permission.toArray(new String[permission.size()]),FATAL_PERMISSION_CHECK_CODE);
        }else {
            prepare();
        }

    }

    private void initPrivaryView(){
        setContentView(R.layout.entrance_activity);
         container =  findViewById(R.id.btn_send);
        final ProgressBar mProgressBar =  findViewById(R.id.download_line);
        final LinearLayout errorPage = findViewById(R.id.unread_person);
        TextView tvHint = findViewById(R.id.hintMsg);
        this.webview = this.findViewById(R.id.web_view);


        WebSettings mWebSettings = this.webview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);//是否支持js
        mWebSettings.setSupportZoom(true);//是否支持缩放
        mWebSettings.setBuiltInZoomControls(true);//是否显示缩放控件
        mWebSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);//字体尺寸NORMAL正常
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        mWebSettings.setAllowFileAccess(true);//是否允许文件访问
        mWebSettings.setPluginState(WebSettings.PluginState.ON);//flash插件支持
        mWebSettings.setDomStorageEnabled(true);//DOM storage支持
        mWebSettings.setDatabaseEnabled(true);//开启localStorage必须设置此参数
        mWebSettings.setDatabasePath(context.getDir("localstorage", MODE_PRIVATE).getPath());//localStorage缓存路径
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);// 允许使用第三方cookies
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);// 允许网页同时加载http和https的图片地址
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebSettings.setSavePassword(false);// 关闭webview中密码保存功能
        }
        webview.setVerticalScrollBarEnabled(false);//设置垂直滚动条不显示
        webview.setHorizontalScrollBarEnabled(false);//设置水平滚动条不显示


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped inside the privacy page loads in this same WebView.
                return false;
            }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Sub-resource failures leave the page visible; only a main-frame failure
                        // sets errorFlag and shows the error page after 200 ms.
                        if (!request.isForMainFrame()) {
                            super.onReceivedError(view, request, error);
                            return;
                        }
                        errorFlag = true;
                        errorPage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                             if (webview == null) return;
                             errorPage.setVisibility(View.VISIBLE);
                             webview.setVisibility(View.GONE);
                     }
                     },200);
                     super.onReceivedError(view, request, error);
                     }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书错误时取消加载
            }

                        @Override
                        public void onPageFinished ( final WebView view, String url){
                        super.onPageFinished(view, url);
                        // After 100 ms this shows the WebView and hides the error page, unless
                        // errorFlag was set by a main-frame error.
                        webview.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                         if (errorFlag) return;
                                         if (webview == null) return;
                                            errorPage.setVisibility(View.GONE);
                                            webview.setVisibility(View.VISIBLE);
                                            mIsPageLoading = true;

                                        }
                                    },100);
                        }


            });

            webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                         // Example: progress 60 shows the bar at 60, and progress 100 hides it.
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
                  errorFlag = false;
                  // Retry loads privacyAgreementUrl again rather than calling reload.
                  webview.loadUrl(privacyAgreementUrl);
              }
         });


        Button declineButton = findViewById(R.id.fragment_place);
        Button agreeButton = findViewById(R.id.text_check_password);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining closes every managed activity and ends the process, so startup never
                // reaches the permission step.
                ActivityManager.getInstance().finishAll();// 关闭所有界面
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting hides the overlay and stores the market acceptance before the
                // permission step, so checkPrivary skips the page on later launches.
                container.setVisibility(View.GONE);
                ConfigManager.getInstance().setConfigPrivacyAgreementForMarket(true);
                checkPermission();
            }
        });
    }

    private void checkPrivary(){
        ConfigModule config = Config.getInstance().getMoudle("Engine");
        // The channel comes from the Engine config item "channel" and defaults to "selnotix" when
        // missing; only other channels gate startup on getPrivacyAgreementForMarket, while
        // "selnotix" uses the receiver's dialog instead.
        String flavor = config.getStringItem("channel","selnotix");

        if(!"selnotix".equals(flavor)){
            if(!ConfigManager.getInstance().getPrivacyAgreementForMarket()){
                privacyAgreementUrl  = config.getStringItem("privacyUrl","");
                initPrivaryView();
                container.setVisibility(View.VISIBLE);
                webview.loadUrl(privacyAgreementUrl);
            }else{
                checkPermission();
            }
        }else {
            checkPermission();
        }



    }


    private void prepare(){
        // prepare is also called from the background thread started in onRequestPermissionsResult,
        // so its work is moved onto the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                EasyMIApplication app = (EasyMIApplication) getApplication();
                if( app.isEngineRead()) {
                    init();
                } else {
                    // When the engine is not ready yet, this starts EngineService and polls
                    // through dispatchTask every 50 ms; init runs on the first poll that finds the
                    // engine ready.
                    startService(new Intent(EntranceActivity.this, EngineService.class));
                    innerHander.postDelayed(dispatchTask, 50);
                }
            }
        });
    }
    /*通知退出门户*/
    private void exitPortal() {
        ActivityManager.getInstance().finishAll();// 关闭所有界面

        // The stop result is only logged; exit follows either way.
        boolean result = stopService(new Intent(EntranceActivity.this, EngineService.class));
        Log.info("System", "stopServiceResult:" + result);

        System.exit(0);
    }

    //设备信息检测
    private boolean checkDevice(){
        Log.debug(EntranceActivity.TAG,"checkDevice");

        //签名验证，不通过时只记录日志
        if(!SafeTool.checkSignMD5(context)){
            Log.error(EntranceActivity.TAG,"当前设备签名错误！");
        }

        // Returns true whatever the signature check gave, so onCreate goes on to checkPrivary.
        return true;
    }


    /**
     * Runs only once the engine is ready; it stores the current agreement version as the
     * receiver's baseline and then opens the login screen.
     */
    void init(){
        Log.debug(TAG,"init -- PortalInitor");
        PortalInitor.getInstance().init(this);
        lastPrivacyAgreementVer = ConfigManager.getInstance().getGlobalConfig("kk_privacy_agreement_ver");
        Log.debug(TAG,"init -- lastPaVer:"+lastPrivacyAgreementVer);
        dispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug(EntranceActivity.TAG,"onDestroy");
        // A normal end releases PortalInitor; a launch rejected for its flags starts
        // EntranceActivity again instead.
        if(releaseFlag) {
            PortalInitor.getInstance().release(this);
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setComponent replaces the LoginActivity target given above, so the new intent opens
            // EntranceActivity with exactly the flags onCreate accepts.
            ComponentName cn = new ComponentName(this.getPackageName(),"com.lorretec.eweixin.commonUI.EntranceActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
        }
        releaseFlag = true;
    }

    Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {//等待
            Log.debug(TAG,"!app.isEngineRead()");
            EasyMIApplication app = (EasyMIApplication)getApplication();
            if(app.isEngineRead()){
                Log.debug(TAG,"启动托座服务 -- init");
                init();
            }else{//启动任务插入消息队列，确保此任务被调用
                // Re-posts itself every 50 ms until isEngineRead returns true.
                innerHander.postDelayed(dispatchTask, 50);
            }
        }
    };

    void dispatch(){
        boolean isPad;
        Intent intent = null;
        // Pad devices go to PadLoginActivity, all others to LoginActivity; NO_ANIMATION suppresses
        // the transition from the entrance screen.
        isPad = DeviceUtil.isPadVersion();
        if(isPad){
            Log.debug(TAG,"go to PAD - login");
            intent = new Intent(this,PadLoginActivity.class);
        }else{
            Log.debug(TAG,"go to login");
            intent = new Intent(this,LoginActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);//准备执行登录界面
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.debug(EntranceActivity.TAG,"onResume");
        //回到了入口，确保立即关闭该Activity
        if(finishFlag){
            finish();
            Log.debug(EntranceActivity.TAG,"回到了入口， 自杀");
        }else{
            if(!finishFlag){
                finishFlag = true;
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.debug(EntranceActivity.TAG,"onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, the next onResume only sets the flag again instead of finishing.
        this.finishFlag = false;
    }

    @Override
    protected void onRestart() {
        Log.debug(EntranceActivity.TAG,"onRestart");
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.debug(EntranceActivity.TAG,"onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if(outState!=null){
            outState.remove("finish");
        }
    }

    /**
     * app,external all Auth
     * @param requestCode 请求编号
     * @param permissions 权限数组
     * @param grantResults 权限结果，与权限数组一一对应
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == FATAL_PERMISSION_CHECK_CODE){
            boolean isDenial = false;
            String appName = "App";
            // The permission dialog pauses this activity, and onResume follows this callback;
            // clearing the flag keeps that resume from finishing the activity.
            finishFlag = false;
            for(int i =0 ;i< permissions.length;i++){
                Log.error(TAG, "onRequestPermissionsResult permissions[i]:" + permissions[i]);

                // Only a storage denial (write or read) stops startup. Example: WRITE granted and
                // READ_PHONE_STATE denied gives isDenial false, so prepare runs; an empty result
                // array also leads to prepare.
                if (grantResults[i] != PermissionChecker.PERMISSION_GRANTED) { // 权限被关闭
                    if(permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)||
                    permissions[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)){
                        PermissionTitleShow(appName+"需要开启存储权限,请前往手机系统权限设置中开启");
                        isDenial = true;
                        break;
                    }
                }
            }
            Log.error(TAG, "onRequestPermissionsResult GO GO :" + isDenial);
            if (!isDenial) {
                // prepare is called on a new thread; it posts its work back to the UI thread.
                new Thread() {
                    public void run() {
                        prepare();
                    }
                }.start();
            }
        }

        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    private void PermissionTitleShow(String s) {

        // A blank white ImageView replaces the current content behind the tip dialog.
        ImageView v = new ImageView(this);
        v.setBackgroundColor(Color.WHITE);
        setContentView(v);

        CenterWindowTips dialog = new CenterWindowTips(this);
        dialog.setTitleStr("提示");
        dialog.setTitleGravity(Gravity.CENTER);
        dialog.setContentStr(s);
        dialog.setsureButtonStr("确定");
        dialog.setType(1);
        // Confirming or dismissing the tip finishes the activity without calling prepare; the
        // cancel callback does nothing.
        dialog.setClickListener(new CenterWindowTips.OnClickListener() {
            @Override
            public void onSureClick() {
                finish();
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.setOnDismissListener(new CenterWindowTips.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        dialog.show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("EWeixin.KK.easyMI.cmdConnStateChange")) {
                //读取隐私协议地址和版本
                String paUrl  = ConfigManager.getInstance().getGlobalConfig("kk_privacy_agreement_url");
                String paVer  = ConfigManager.getInstance().getGlobalConfig("kk_privacy_agreement_ver");
                Log.debug(TAG,"paUrl:"+paUrl+" paVer:"+paVer+" lastPaVer:"+lastPrivacyAgreementVer);
                // Without a configured URL, nothing happens, not even the version comparison.
                if(TextUtils.isEmpty(paUrl)){//未配置隐私协议地址
                    return;
                }
                // A version different from the last one seen marks the agreement as not
                // accepted, so the dialog below appears again; the new version is then the last seen.
                if(lastPrivacyAgreementVer!=null&&!lastPrivacyAgreementVer.equals(paVer)){
                    ConfigManager.getInstance().setPrivacyAgreement(false);
                    lastPrivacyAgreementVer = paVer;
                }

                //检查同意状态
                Log.debug(TAG,"getPrivacyAgreement:"+ConfigManager.getInstance().getPrivacyAgreement());

                ConfigModule config = Config.getInstance().getMoudle("Engine");
                String flavor = config.getStringItem("channel","selnotix");

                // The dialog is pushed only for the "selnotix" channel while getPrivacyAgreement
                // is false; this flag is separate from the market flag that checkPrivary uses.
                if(!ConfigManager.getInstance().getPrivacyAgreement()&& "selnotix".equals(flavor)) {

                    PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(EntranceActivity.this.context);
                    PerpetualDialogManager.getInstance().push(dialog);
                }
            }
        }
    };



}
