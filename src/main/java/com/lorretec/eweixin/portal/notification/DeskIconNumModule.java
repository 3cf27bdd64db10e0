/*
 * Sends one broadcast with the count and the app's package name. It adds the class of the launch
 * activity when the package manager has a launch intent with a component. A launcher that handles
 * this action can draw the number.
 */
package com.lorretec.eweixin.portal.notification;

import android.content.Context;
import android.content.Intent;

/** The number on the app's launcher icon, set through the launchers' badge broadcast. */
public class DeskIconNumModule {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setDeskIconNum(Context context, int num) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }
}
