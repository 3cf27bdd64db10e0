package com.lorretec.easymi.portal.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.zip.ZipInterface;
import com.lorretec.common.zip.ZipUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface.NetType;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.PackageTaskInfo;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.portal.OnlineLoginModule;

import java.util.ArrayList;
import java.util.List;

import KK.AppInfo;
import KK.AppManagerPrx;
import KK.GetAppListRequest;
import KK.GetAppListResponseHolder;

/**
 * The light apps of the workbench: the list comes from the server after each online login; each
 * app whose installed version is not the listed one has its package queued for download (through
 * the package queue), and a downloaded package is unzipped into the app's folder to install it.
 */
public class AppModule extends OnlineLoginModule {
    private static final String TAG = "AppModule";
    /** Sent (with KK_BC_SECURE) when the list changed or an app was installed. */
    public static final String ACTION_APP_LIST_CHANGE = "EWeixin.KK.eweixin.appListChange";
    /** The platform's own app: the transfer link's app of the workbench's resources. */
    private static final String PLATFORM_INNER_APP_ID = "KK-Platform";
    /** The app a page runs as when it belongs to no listed app. */
    private static final String DEFAULT_APP_ID = "KK-Default";
    private static final String INSTALLED_PREFS = "portal_app_installed";

    private static AppModule instance;

    private final List<App> apps = new ArrayList<App>();

    private AppModule() {
        super("AppSync");
    }

    @Override
    protected void onOnlineLogin() {
        syncAppList();
    }

    public static synchronized AppModule getInstance() {
        if (instance == null) {
            instance = new AppModule();
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        synchronized (apps) {
            apps.clear();
        }
    }

    public String getPlatformInnerAppID() {
        return PLATFORM_INNER_APP_ID;
    }

    public String getDefaultAppID() {
        return DEFAULT_APP_ID;
    }

    public App getApp(String appId) {
        synchronized (apps) {
            for (App app : apps) {
                if (app.getAppId().equals(appId)) {
                    return app;
                }
            }
        }
        return null;
    }

    /** The listed app with this code; null when the server lists none. */
    public App getAppByCode(String code) {
        synchronized (apps) {
            for (App app : apps) {
                if (code.equals(app.getAppCode())) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * The app a message receiver app receives for: the receiver's code is the prefix
     * "KK_AppMessage_Receiver_" and the app's code; null when the server lists no such app.
     */
    public App getAppByReciver(String receiverCode) {
        return getAppByCode(receiverCode.replaceFirst("^KK_AppMessage_Receiver_?", ""));
    }

    /** The listed apps whose listed version is installed, in the server's order. */
    public List<App> getInstalledApps() {
        List<App> installed = new ArrayList<App>();
        synchronized (apps) {
            for (App app : apps) {
                if (isInstalled(app)) {
                    installed.add(app);
                }
            }
        }
        return installed;
    }

    /** The folder the app's package is unzipped into, ending in "/". */
    public String getAppDir(String appId) {
        return Constants.ROOTDIR + "apps/" + appId + "/";
    }

    public boolean isInstalled(App app) {
        return app.getVersion().equals(installedPrefs().getString(app.getAppId(), null));
    }

    /** Fetches the list, then queues the package of each app not installed at its listed version. */
    private void syncAppList() {
        AppManagerPrx prx = (AppManagerPrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.AppManager.ID");
        if (prx == null) {
            return;
        }
        GetAppListRequest req = new GetAppListRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        req.userID = UserManager.getInstance().getCurrUserID();
        req.userVoucher = UserManager.getInstance().getUserVoucher();
        GetAppListResponseHolder holder = new GetAppListResponseHolder();
        try {
            prx.getAppList(req, holder);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "getAppList failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
            return;
        }
        if (holder.value.retCode != 0) {
            Log.error(TAG, "getAppList retCode " + holder.value.retCode);
            return;
        }
        List<App> list = new ArrayList<App>();
        for (AppInfo info : holder.value.apps) {
            list.add(new App(info.appId, info.appCode, info.name, info.version, info.type,
                    info.wifiOnly ? NetType.WIFI : NetType.ALL, info.pkgUri, App.AppMode.NORMAL, null));
        }
        synchronized (apps) {
            apps.clear();
            apps.addAll(list);
        }
        sendAppListChange();
        for (App app : list) {
            if (!isInstalled(app)) {
                downloadPkg(app);
            }
        }
    }

    private void downloadPkg(final App app) {
        String savePath = Constants.ROOTDIR + "apps/pkg/" + app.getAppId() + "_" + app.getVersion() + ".zip";
        PackageTaskInfo info = new PackageTaskInfo(app.getAppId(), app.getVersion(), app.getType(), app.getNetType(),
                app.getPkgUri(), savePath);
        TransferManager.getInstance().downloadAppPkg(info, new TransferCallBack() {
            @Override
            public void onFinish(String taskId, String path) {
                install(app, path);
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
        });
    }

    /** Unzips the package into a new app folder; the version counts as installed only when every entry was written. */
    private void install(App app, String pkgPath) {
        String dir = getAppDir(app.getAppId());
        FileUtil.deleteDir(dir);
        final boolean[] ok = new boolean[1];
        try {
            ZipUtil.unzip(pkgPath, dir, new ZipInterface() {
                @Override
                public void onStartTask() {
                }

                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void onEnd(int code) {
                    ok[0] = true;
                }

                @Override
                public void onFailed(int code) {
                    Log.error(TAG, "package not unzipped: " + code);
                }
            });
        } catch (Exception e) {
            Log.error(TAG, "package " + pkgPath + " not unzipped", e);
        }
        FileUtil.deleteFile(pkgPath);
        if (!ok[0]) {
            FileUtil.deleteDir(dir);
            return;
        }
        installedPrefs().edit().putString(app.getAppId(), app.getVersion()).commit();
        Log.info(TAG, "installed " + app.getAppId() + " " + app.getVersion());
        sendAppListChange();
    }

    private void sendAppListChange() {
        EasyMIApplication.getInstance().sendBroadcast(new Intent(ACTION_APP_LIST_CHANGE), Constants.KK_BC_SECURE);
    }

    private SharedPreferences installedPrefs() {
        return EasyMIApplication.getInstance().getSharedPreferences(INSTALLED_PREFS, Context.MODE_PRIVATE);
    }
}
