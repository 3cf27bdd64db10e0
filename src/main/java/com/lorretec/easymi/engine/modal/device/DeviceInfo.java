package com.lorretec.easymi.engine.modal.device;

import android.app.Activity;

/** The screen size, taken from the first screen that shows. */
public class DeviceInfo {
    private static int screenWidth;

    public static void setPixel(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen width in pixels; 0 before setPixel ran. */
    public static int getScreenWidth() {
        return screenWidth;
    }
}
