/*
 * Keeps at most one ProgressDialog in a static field. showLoadDialog first dismisses any current
 * one and then shows a new one; dismissLoadingDialog closes it and forgets it.
 */
package com.lorretec.eweixin.portalUI.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog of the app, with a waiting text. */
public class CustomLoadDialog {
    private static ProgressDialog dialog;

    public static void showLoadDialog(Context context, String text, boolean cancelable) {
        dismissLoadingDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared so a later dismiss does nothing and the old context is no longer held.
            dialog = null;
        }
    }
}
