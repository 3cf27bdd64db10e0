/*
 * The order in send is: make the answer object, check the base address, post, parse, read
 * errorCode, and call parseData only on 0. Because the answer object comes first, every outcome,
 * failure included, returns as the request's own answer class with errorCode set. post does the
 * HTTP exchange and returns the body text.
 */
package com.lorretec.eweixin.portal.messageStack;

import com.lorretec.common.json.JSONParser;
import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.engine.modal.user.UserManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends web-API requests: each is a JSON POST of its parameters to the global config
 * kk_config_webserver_http_url plus the request's path, with the user's token cookie. The answer
 * is JSON; an "errorCode" in it other than 0 is the request's failure. Blocking: call it off the
 * main thread.
 */
public class MessageStack {
    private static final String TAG = "MessageStack";
    private static final String URL_KEY = "kk_config_webserver_http_url";
    private static final int TIMEOUT = 10000;

    private static MessageStack instance;

    public static synchronized MessageStack getInstance() {
        if (instance == null) {
            instance = new MessageStack();
        }
        return instance;
    }

    /** Never null: a failure is the answer's errorCode. */
    public Rsp send(Req req) {
        Rsp rsp;
        try {
            // newInstance needs a reachable no-argument constructor. If the answer class lacks
            // one, an exception is thrown instead of being reported as an errorCode.
            rsp = req.rspClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no answer class for " + req.url, e);
        }
        String base = ConfigManager.getInstance().getGlobalConfig(URL_KEY, "");
        if (base.isEmpty()) {
            Log.error(TAG, "no web server for " + req.url);
            rsp.errorCode = Rsp.ERR_NETWORK;
            return rsp;
        }
        String body;
        try {
            body = post(base + (base.endsWith("/") ? "" : "/") + req.url, new JSONObject(req.params).toString(), base);
        } catch (Exception e) {
            Log.error(TAG, req.url + " failed", e);
            rsp.errorCode = Rsp.ERR_NETWORK;
            return rsp;
        }
        Object data;
        try {
            // Only a body starting with "{" is parsed. Any other body is kept as trimmed text,
            // errorCode stays 0, and parseData receives the String.
            data = body.trim().startsWith("{") ? JSONParser.parse(body) : body.trim();
        } catch (Exception e) {
            Log.error(TAG, req.url + " answered no JSON: " + body, e);
            rsp.errorCode = Rsp.ERR_PARSE;
            return rsp;
        }
        // Only an Integer errorCode counts. If it is absent or of another type, the value stays 0
        // and the answer is treated as success.
        if (data instanceof Map && ((Map) data).get("errorCode") instanceof Integer) {
            rsp.errorCode = (Integer) ((Map) data).get("errorCode");
        }
        if (rsp.errorCode == 0) {
            rsp.parseData(data);
        } else {
            Log.error(TAG, req.url + " errorCode " + rsp.errorCode);
        }
        return rsp;
    }

    private static String post(String url, String json, String base) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            Map<String, String> tokens = UserManager.getInstance().getUserTokens();
            // The token is looked up by the exact base address, so a cookie is sent only when one
            // is stored under that key.
            String cookie = tokens == null ? null : tokens.get(base);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Throwing here turns any status other than 200 into ERR_NETWORK in send.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
