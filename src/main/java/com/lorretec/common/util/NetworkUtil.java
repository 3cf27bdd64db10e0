package com.lorretec.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface.NetType;

/** Network state helpers. */
public class NetworkUtil {

    /** Whether a network is connected. */
    public static boolean CheckNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the active network is connected and available for data. */
    public static boolean CheckNetWork2(Context context) {
        NetworkInfo info = getConnectedNetWork(context);
        return info != null && info.isAvailable();
    }

    /** The connected active network; null when none is connected. */
    public static NetworkInfo getConnectedNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /** WIFI, MOBILE (any other connected network) or NONE. */
    public static NetType getCurrentNetType(Context context) {
        NetworkInfo info = getConnectedNetWork(context);
        if (info == null) {
            return NetType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
