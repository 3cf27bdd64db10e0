package com.lorretec.easymi.was.webruntime;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/** A web app's page as the plugins see it: its view, its runtime and its app, and the way back to its callbacks. */
public class WasWebview {
    private final WebView webview;
    private final WasEngine engine;
    private final WasContext context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public WasWebview(WebView webview, WasEngine engine, WasContext context) {
        this.webview = webview;
        this.engine = engine;
        this.context = context;
    }

    public WebView getWebview() {
        return webview;
    }

    public WasEngine getWasEngine() {
        return engine;
    }

    public WasContext getContext() {
        return context;
    }

    /**
     * The address the page loads a local file by. The app's pages are files themselves, so a
     * file address is reachable from them as it is.
     */
    public String generateProxyUrl(String fileUrl) {
        return fileUrl;
    }

    /** Answers the page's callback: code 0 calls its success function, any other its error function, with the JSON object. */
    public void callback(String callbackID, int code, String json) {
        final String script = "was.callback(" + JSONObject.quote(callbackID) + "," + code + "," + json + ")";
        main.post(new Runnable() {
            @Override
            public void run() {
                webview.evaluateJavascript(script, null);
            }
        });
    }
}
