package com.lorretec.easymi.portal.clientUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.portal.OnlineLoginModule;
import com.selnotix.kkplus.BuildConfig;

import java.io.File;

import KK.GetClientVersionResponse;

/**
 * The client's version and its update. Each time the user logs in online the server's client
 * version is fetched; a newer one is kept as the new version and announced with ACTION_NEW_VERSION,
 * and the main screen offers it (once a run, after the splash ad). startDownloadPKG downloads the
 * package and then opens the system installer.
 */
public class ClientUpdateModule extends OnlineLoginModule {
    private static final String TAG = "ClientUpdate";

    /** A newer client version is known (app broadcast, with Constants.KK_BC_SECURE). */
    public static final String ACTION_NEW_VERSION = "EWeixin.KK.clientUpdate.newVersion";

    /**
     * True while the update offer is still to be shown in this run: the splash ad then counts
     * down to the main screen, which shows the offer and clears this.
     */
    public static boolean is_show_update_dialog = true;

    private static final String PREFS = "client_update";
    private static final String KEY_WELCOME_VERSION = "welcomeShownVersion";

    private static ClientUpdateModule instance;

    private volatile ClientVersion newVersion;

    /** Opens the installer once the package is downloaded. */
    private final TransferCallBack installCallBack = new TransferCallBack() {
        @Override
        public void onFinish(String taskId, String path) {
            Context context = EasyMIApplication.getInstance();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(packageUri(context, path), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }

        @Override
        public void onFailed(String taskId, int errorCode, String errorMessage) {
            Log.error(TAG, "package " + taskId + " not downloaded: " + errorCode);
        }

        @Override
        public void onProgress(String taskId, int percent) {
        }

        @Override
        public void onPause(String taskId) {
        }

        @Override
        public void onStop(String taskId) {
        }
    };

    private ClientUpdateModule() {
        super("ClientVersion");
    }

    @Override
    protected void onOnlineLogin() {
        refreshNewVersion();
    }

    public static synchronized ClientUpdateModule getInstance() {
        if (instance == null) {
            instance = new ClientUpdateModule();
        }
        return instance;
    }

    /** True once per installed version: the first-run guide is to be shown. */
    public boolean checkShowWelcome(Context context) {
        long version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "no package info", e);
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getLong(KEY_WELCOME_VERSION, -1) == version) {
            return false;
        }
        prefs.edit().putLong(KEY_WELCOME_VERSION, version).apply();
        return true;
    }

    @Override
    public void release() {
        super.release();
        newVersion = null;
        is_show_update_dialog = true;
    }

    /** The installed version. */
    public ClientVersion getCurrentVersion() {
        ClientVersion v = new ClientVersion();
        v.code = BuildConfig.VERSION_NAME;
        v.visibleVersion = BuildConfig.VERSION_NAME;
        v.innerCode = BuildConfig.VERSION_CODE;
        v.digest = "";
        return v;
    }

    /** The server's version when it is newer than the installed one; null otherwise. */
    public ClientVersion getNewVersion() {
        return newVersion;
    }

    public boolean checkNeedUpdateClient() {
        return newVersion != null;
    }

    /**
     * The downloaded package's address for the installer: from Android 7 another app gets it through
     * the FileProvider, so the install intent grants it read access.
     */
    public static Uri packageUri(Context context, String path) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path)) : Uri.fromFile(new File(path));
    }

    /** Downloads the package of the version with this key ("" + innerCode); the installer opens when it is done. */
    public void startDownloadPKG(String key) {
        TransferManager.getInstance().downloadClientPkg(key, installCallBack);
    }

    /** The splash ad has ended: a main screen that is up may offer the update now. */
    public void notifyAdTimer() {
        if (newVersion != null && is_show_update_dialog && context != null) {
            context.sendBroadcast(new Intent(ACTION_NEW_VERSION), Constants.KK_BC_SECURE);
        }
    }

    private void refreshNewVersion() {
        GetClientVersionResponse resp = TransferManager.getInstance().getClientVersion();
        if (resp == null) {
            return;
        }
        if (resp.retCode != 0 || resp.innerCode <= BuildConfig.VERSION_CODE) {
            Log.info(TAG, "no newer client version (retCode " + resp.retCode + ", innerCode " + resp.innerCode + ")");
            newVersion = null;
            return;
        }
        ClientVersion v = new ClientVersion();
        v.code = resp.code;
        v.visibleVersion = resp.visibleVersion;
        v.packageSize = resp.packageSize;
        v.innerCode = resp.innerCode;
        v.digest = resp.digest;
        newVersion = v;
        Log.info(TAG, "new client version " + v.code + " (" + v.innerCode + ")");
        Context ctx = context;
        if (ctx != null) {
            ctx.sendBroadcast(new Intent(ACTION_NEW_VERSION), Constants.KK_BC_SECURE);
        }
    }
}
