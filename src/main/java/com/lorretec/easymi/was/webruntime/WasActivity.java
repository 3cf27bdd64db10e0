package com.lorretec.easymi.was.webruntime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.was.plugin.PluginManager;
import com.lorretec.easymi.was.plugin.PluginViewExecutor;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The web-app screen Was.loadApp opens: the app's page, whose links open in the same view. The
 * page calls the plugins by name (image.getPicture(params, success, error)) through the JS
 * bridge, and the screens the plugins open answer through this screen.
 */
public class WasActivity extends EWeixinManagedActivity {
    private static final String TAG = "WasActivity";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_URL = "url";
    /** The name the bridge has on the page. */
    public static final String BRIDGE = "WasBridge";
    /**
     * Put on each loaded page: a call to any member of a plugin object (image.getPicture(...))
     * goes to the bridge with a callback id; was.callback hands the answer to the page's functions.
     */
    static final String BRIDGE_SCRIPT = "(function(){if(window.was)return;var n=0,cbs={};"
            + "window.was={callback:function(id,code,data){var c=cbs[id];if(!c)return;delete cbs[id];"
            + "var f=code===0?c[0]:c[1];if(f)f(data);},"
            + "plugin:function(name){return new Proxy({},{get:function(t,m){return function(p,ok,fail){"
            + "var id='cb'+(++n);cbs[id]=[ok,fail];" + BRIDGE + ".exec(name,m,JSON.stringify(p||{}),id);};}});}};"
            + "window.image=was.plugin('image');})();";

    private WebView webView;
    private WasWebview wasWebview;
    /** The folder of the app's start page; only pages under it get the bridge. */
    private String appBase;
    private volatile boolean pageTrusted;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // An installed app's pages are files of its folder.
        settings.setAllowFileAccess(true);
        String startUrl = getIntent().getStringExtra(EXTRA_URL);
        String startPage = startUrl == null ? null : startUrl.split("[?#]", 2)[0];
        appBase = startPage == null ? null : startPage.substring(0, startPage.lastIndexOf('/') + 1);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageTrusted = isAppPage(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isAppPage(url)) {
                    view.evaluateJavascript(BRIDGE_SCRIPT, null);
                }
            }
        });
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        wasWebview = new WasWebview(webView, new WasEngine(this), new WasContext());
        webView.addJavascriptInterface(new Bridge(appId), BRIDGE);
        PluginViewExecutor.getInstance().setHost(this);
        setContentView(webView);
        pageTrusted = isAppPage(startUrl);
        webView.loadUrl(startUrl);
    }

    private boolean isAppPage(String url) {
        return url != null && appBase != null && !appBase.isEmpty() && url.startsWith(appBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginViewExecutor.getInstance().setHost(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginViewExecutor.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PluginViewExecutor.getInstance().removeHost(this);
        wasWebview.getWasEngine().cancelAppProcessAlive();
        webView.destroy();
        super.onDestroy();
    }

    /** The page's way to the plugins. */
    public class Bridge {
        private final String appId;

        Bridge(String appId) {
            this.appId = appId;
        }

        /** Calls plugin.method with the page's parameters (a JSON object; each value is taken as text). */
        @JavascriptInterface
        public void exec(String plugin, String method, String paramsJson, String callbackID) {
            if (!pageTrusted) {
                Log.error(TAG, "call from a page outside the app: " + plugin + "." + method, null);
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            try {
                JSONObject json = new JSONObject(paramsJson == null ? "{}" : paramsJson);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.isNull(key) ? null : String.valueOf(json.get(key)));
                }
            } catch (Exception e) {
                Log.error(TAG, "bad params " + paramsJson, e);
                wasWebview.callback(callbackID, -90, "{\"code\":\"-90\",\"msg\":\"params invalid\"}");
                return;
            }
            PluginManager.getInstance().exec(appId, plugin, method, params, callbackID, wasWebview);
        }
    }
}
