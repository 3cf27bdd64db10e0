package com.lorretec.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

/** Screen-unit and text helpers. */
public class AndroidUtil {

    /** The shared storage's root, ending with "/". */
    public static String getSdcardRootPath() {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen's width in px. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The status bar's height in px; 0 when the system defines none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The display's full size in px, system bars included. */
    public static Point getScreenRealSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
