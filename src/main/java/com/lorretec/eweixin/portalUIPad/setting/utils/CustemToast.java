package com.lorretec.eweixin.portalUIPad.setting.utils;

import android.content.Context;

/** The pad's name for the app's one toast (portalUI.utils.CustemToast). */
public class CustemToast {

    public static void showToast(Context context, String text) {
        com.lorretec.eweixin.portalUI.utils.CustemToast.showToast(context, text);
    }
}
