package com.lorretec.eweixin.util;

import android.content.res.Resources;

/** Pad or phone: a pad has a smallest screen width of 600 dp or more. */
public class DeviceUtil {

    public static boolean isPadVersion() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
