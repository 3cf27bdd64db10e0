package com.lorretec.easymi.was.webruntime;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.portal.app.App;
import com.lorretec.easymi.portal.app.AppModule;

import java.io.File;

/** The web-app runtime: opens an app's page on the web-app screen. */
public class Was {
    private static final String TAG = "Was";

    private static Was instance;

    public static synchronized Was getInstance() {
        if (instance == null) {
            instance = new Was();
        }
        return instance;
    }

    /**
     * Opens the page url as the app appId. An empty url opens the start page (index.html) of the
     * app's installed package; a web address opens as it is.
     */
    public void loadApp(String appId, String url) {
        if (TextUtils.isEmpty(url)) {
            App app = AppModule.getInstance().getApp(appId);
            if (app != null && AppModule.getInstance().isInstalled(app)) {
                url = "file://" + new File(AppModule.getInstance().getAppDir(appId), "index.html").getPath();
            }
        }
        Log.info(TAG, "loadApp " + appId + " " + url);
        Context context = EasyMIApplication.getInstance();
        context.startActivity(new Intent(context, WasActivity.class).putExtra(WasActivity.EXTRA_APP_ID, appId)
                .putExtra(WasActivity.EXTRA_URL, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
