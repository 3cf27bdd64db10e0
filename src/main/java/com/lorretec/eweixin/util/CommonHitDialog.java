/*
 * Shows an AlertDialog with a title, a message and one sure button whose click goes to the
 * listener instead of closing the dialog. The setters must run before show, which builds a new
 * dialog each time; dismiss closes the latest one. A cancel by the back key, or by an outside tap
 * when that is allowed, calls onCancelClick.
 */
package com.lorretec.eweixin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selnotix.kkplus.R;

/** A hint with a title and a sure button; the listener decides what the button does. */
public class CommonHitDialog {
    public interface OnPopuClickListener {
        void onSureClick();

        void onCancelClick();
    }

    private final Context context;
    private String title;
    private String content;
    /**
     * True by default, so an outside tap cancels the dialog and calls onCancelClick.
     */
    private boolean cancelableOnTouchOutside = true;
    private OnPopuClickListener listener;
    private AlertDialog dialog;

    public CommonHitDialog(Context context) {
        this.context = context;
    }

    public void setTitleStr(String title) {
        this.title = title;
    }

    public void setContentStr(String content) {
        this.content = content;
    }

    public void isCancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
    }

    public CommonHitDialog setClickListener(OnPopuClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // The null button listener gets replaced after showing, so the button's default
        // dismiss-on-click no longer applies.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.m01_str_common_sure, null).create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        // getButton returns the button only once the dialog is shown, which is why its listener is
        // set in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The listener closes the dialog itself.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // With no listener set, the button does nothing and the dialog stays open.
                        if (listener != null) {
                            listener.onSureClick();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Closes only the dialog from the latest show; before any show it does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
