package com.lorretec.common.util;

import android.content.Context;

/** Screen-unit and text helpers. */
public class AndroidUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
