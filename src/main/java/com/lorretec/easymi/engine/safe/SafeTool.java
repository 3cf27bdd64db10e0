package com.lorretec.easymi.engine.safe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorretec.common.config.Config;
import com.lorretec.common.log.Log;

import java.security.MessageDigest;

/** Checks on the app's integrity. */
public class SafeTool {
    private static final String TAG = "Engine.SafeTool";

    /**
     * Compares the MD5 of the app's signing certificate with the value of the Engine config key
     * "signMD5" (hex, colons allowed). False when they differ or when no value is configured.
     */
    public static boolean checkSignMD5(Context context) {
        String expected = Config.getInstance().getMoudle("Engine").getStringItem("signMD5", "").replace(":", "").trim();
        if (expected.isEmpty()) {
            Log.error(TAG, "no signMD5 configured");
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expected);
        } catch (Exception e) {
            Log.error(TAG, "signature not read", e);
            return false;
        }
    }
}
