package com.lorretec.common.ui;

import android.content.Context;

import com.lorretec.eweixin.portalUI.utils.CustomLoadDialog;

/** The waiting dialog under its library name: the app's one loading dialog. */
public class WaittingDialog {

    public static void initWaittingDialog(Context context, String text) {
        CustomLoadDialog.showLoadDialog(context, text, false);
    }

    public static void endWaittingDialog() {
        CustomLoadDialog.dismissLoadingDialog();
    }
}
