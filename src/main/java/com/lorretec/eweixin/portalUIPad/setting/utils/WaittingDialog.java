package com.lorretec.eweixin.portalUIPad.setting.utils;

import android.content.Context;

/** The pad's name for the app's one waiting dialog (portalUI.utils.WaittingDialog). */
public class WaittingDialog {

    public static void initWaittingDialog(Context context, String text) {
        com.lorretec.eweixin.portalUI.utils.WaittingDialog.initWaittingDialog(context, text);
    }

    public static void endWaittingDialog() {
        com.lorretec.eweixin.portalUI.utils.WaittingDialog.endWaittingDialog();
    }
}
