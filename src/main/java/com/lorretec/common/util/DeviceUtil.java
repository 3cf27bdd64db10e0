package com.lorretec.common.util;

import android.os.Environment;

/** Device storage checks (not eweixin.util.DeviceUtil, which tells pads from phones). */
public class DeviceUtil {
    /** True when the shared storage (sdcard) is mounted and writable. */
    public static boolean checkSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
