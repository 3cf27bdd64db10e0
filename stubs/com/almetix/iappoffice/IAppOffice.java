// Stand-in for the Kinggrid iAppOffice SDK's IAppOffice (com.almetix.iappoffice), which is not
// served. Its licence can't be had, so this stand-in always refuses it: registration fails, the
// copyright check reports it expired, and opening a document fails. It keeps the options it is
// given and answers the WPS checks from the installed packages.
package com.almetix.iappoffice;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.wps.moffice.client.ActionType;

import java.util.ArrayList;

public class IAppOffice {
    private static final String TAG = "IAppOffice";
    /** What checkCopyRight reports for a copyright that has expired (no time left). */
    private static final long COPYRIGHT_EXPIRED = -1;
    private static final String WPS_PERSONAL = "cn.wps.moffice_eng";
    private static final String WPS_PRO = "com.kingsoft.moffice_pro";

    private final Activity activity;
    private final Bundle options = new Bundle();
    private ArrayList<ActionType> menuHiddenList = new ArrayList<ActionType>();
    private OnOpenResultListener openListener;

    public IAppOffice(Activity activity) {
        this.activity = activity;
    }

    /** Registers the licence; no licence can be registered here, so it always fails. */
    public void init(OnRegisterResultListener listener) {
        Log.w(TAG, "licence not registered");
        if (listener != null) {
            listener.registerFail();
        }
    }

    public void unInit() {
        openListener = null;
    }

    public void setCopyRight(String copyRight) {
        options.putString("copyRight", copyRight);
    }

    public void setSerialNumber(String serialNumber) {
        options.putString("serialNumber", serialNumber);
    }

    /** The copyright's time left; with no valid licence it is always expired. */
    public long checkCopyRight() {
        return COPYRIGHT_EXPIRED;
    }

    public void setMenuHiddenList(ArrayList<ActionType> list) {
        menuHiddenList = new ArrayList<ActionType>(list);
    }

    public void setUseMethod2(boolean useMethod2) {
        options.putBoolean("useMethod2", useMethod2);
    }

    public void setReadOnly(boolean readOnly) {
        options.putBoolean("readOnly", readOnly);
    }

    public void setPackageName(String packageName) {
        options.putString("packageName", packageName);
    }

    public void setUserName(String userName) {
        options.putString("userName", userName);
    }

    public void setIsClearFile(boolean isClear) {
        options.putBoolean("isClearFile", isClear);
    }

    public void setIsClearTrace(boolean isClear) {
        options.putBoolean("isClearTrace", isClear);
    }

    public void setIsReviseMode(boolean isReviseMode) {
        options.putBoolean("isReviseMode", isReviseMode);
    }

    public void setFileName(String fileName) {
        options.putString("fileName", fileName);
    }

    public void setFileType(String fileType) {
        options.putString("fileType", fileType);
    }

    public void setIsDocShowView(boolean isDocShowView) {
        options.putBoolean("isDocShowView", isDocShowView);
    }

    public void setFileProviderAuthor(String trustPackageList) {
        options.putString("fileProviderAuthor", trustPackageList);
    }

    public boolean isWPSInstalled() {
        return isInstalled(WPS_PRO) || isInstalled(WPS_PERSONAL);
    }

    public boolean isWPSPerInstalled() {
        return isInstalled(WPS_PERSONAL);
    }

    public void setUseWPSPersonalEdition(boolean isPersonal) {
        options.putBoolean("useWPSPersonalEdition", isPersonal);
    }

    public void setOnOpenResultListener(OnOpenResultListener listener) {
        openListener = listener;
    }

    /** Opens the document in WPS; without a registered licence it always fails. */
    public void appOpen(boolean isBackDataStream) {
        Log.w(TAG, "open refused, licence not registered: " + options.getString("fileName")
                + ", hidden menus " + menuHiddenList);
        if (openListener != null) {
            openListener.openFail();
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface OnRegisterResultListener {
        void registerSuccess();

        void registerFail();
    }

    public interface OnOpenResultListener {
        void openSuccess();

        void openFail();
    }
}
