/*
 * Shows the text as a short-duration Toast on the given context; each call makes a new toast.
 */
package com.lorretec.eweixin.portalUI.utils;

import android.content.Context;
import android.widget.Toast;

/** The app's short toast. */
public class CustemToast {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
