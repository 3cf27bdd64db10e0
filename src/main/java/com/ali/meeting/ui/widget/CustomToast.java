package com.ali.meeting.ui.widget;

import android.content.Context;

import com.lorretec.eweixin.portalUI.utils.CustemToast;

/** The meeting screens' toast: the app's short toast. */
public class CustomToast {

    public static void showToast(Context context, String text) {
        CustemToast.showToast(context, text);
    }
}
