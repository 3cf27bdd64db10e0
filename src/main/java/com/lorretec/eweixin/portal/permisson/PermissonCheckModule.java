/*
 * Keeps at most one request in flight. The callback waits in pending until
 * onRequestPermissionsResult with REQUEST_CODE hands back the answer and clears it. The asking
 * screen must forward its own result to this method; until it does, pending stays set and every
 * later check of an ungranted permission answers false.
 */
package com.lorretec.eweixin.portal.permisson;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.lorretec.common.activity.ActivityManager;

/**
 * Runtime permissions: a granted permission answers at once; otherwise the current screen asks
 * the user, and its onRequestPermissionsResult hands the answer back here.
 */
public class PermissonCheckModule {
    private static final int REQUEST_CODE = 0x5045;

    private static PermissonCheckModule instance;

    private PermissionResultCallBack pending;

    public static synchronized PermissonCheckModule getInstance() {
        if (instance == null) {
            instance = new PermissonCheckModule();
        }
        return instance;
    }

    public void checkPermission(String permission, PermissionResultCallBack callBack) {
        Activity activity = ActivityManager.getInstance().getCurrActivity();
        // There is no screen to ask from, so the answer is false at once.
        if (activity == null) {
            callBack.onResult(false);
            return;
        }
        if (PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED) {
            callBack.onResult(true);
            return;
        }
        // A second check while one is waiting answers false rather than overwriting the first
        // callback.
        if (pending != null) {
            callBack.onResult(false);
            return;
        }
        pending = callBack;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /** The user's answer, from the screen that asked. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        // pending is cleared before the call, so the callback can start a new check.
        PermissionResultCallBack callBack = pending;
        pending = null;
        // An empty grantResults, which is what an interrupted request gives, counts as denied.
        callBack.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
