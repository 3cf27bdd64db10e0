package com.lorretec.eweixin.portalUI.utils;

import android.content.Context;

/** The waiting dialog under its other name: the app's one loading dialog, not cancelable. */
public class WaittingDialog {

    public static void initWaittingDialog(Context context, String text) {
        CustomLoadDialog.showLoadDialog(context, text, false);
    }

    public static void endWaittingDialog() {
        CustomLoadDialog.dismissLoadingDialog();
    }
}
