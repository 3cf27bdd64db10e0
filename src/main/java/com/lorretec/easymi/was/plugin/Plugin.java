package com.lorretec.easymi.was.plugin;

import com.lorretec.easymi.was.webruntime.WasWebview;

import java.util.Map;

/**
 * A JS plugin of the web-app runtime: a page calls name.method(params, success, error); the
 * runtime hands the call to doMethod, and the plugin answers the page's callback with sendResult
 * or sendError.
 */
public abstract class Plugin {
    protected String name;

    public String getName() {
        return name;
    }

    public abstract void doMethod(String contextId, String method, Map<String, String> params, String callbackID, WasWebview webview);

    public void sendResult(String callbackID, PluginResult result, WasWebview webview) {
        webview.callback(callbackID, 0, (result == null ? new PluginResult() : result).toJSON());
    }

    public void sendError(String callbackID, int code, String msg, WasWebview webview) {
        PluginResult error = new PluginResult();
        error.addParam("code", String.valueOf(code));
        error.addParam("msg", msg);
        webview.callback(callbackID, code, error.toJSON());
    }

    public void sendError(String callbackID, int code, Throwable e, WasWebview webview) {
        sendError(callbackID, code, String.valueOf(e), webview);
    }
}
