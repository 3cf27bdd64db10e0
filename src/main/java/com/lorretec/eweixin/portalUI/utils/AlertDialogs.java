package com.lorretec.eweixin.portalUI.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorretec.common.util.AndroidUtil;
import com.selnotix.kkplus.R;

/** A prompt or confirm dialog with a title and a message; the listener hears which button was tapped. */
public class AlertDialogs {
    private final Context context;
    private String title;
    private String message;
    private boolean centerMessage;
    private OnButtonListenner listenner;
    private AlertDialog dialog;

    public interface OnButtonListenner {
        /** The sure button; the dialog's message is passed on. */
        void onSureListener(String message);

        void onCancleListener();
    }

    public AlertDialogs(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        setMessage(message, false);
    }

    /** center: the message is centred (e.g. a list of names). */
    public void setMessage(String message, boolean center) {
        this.message = message;
        this.centerMessage = center;
    }

    public void setOnSureListenner(OnButtonListenner listenner) {
        this.listenner = listenner;
    }

    /**
     * Shows the dialog over the anchor's window (one at a time).
     *
     * @param onlySure   a prompt with the sure button alone; otherwise with a cancel button too
     * @param cancelable whether back or a tap outside closes it (as a cancel)
     */
    public void show(View anchor, boolean onlySure, boolean cancelable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        TextView text = new TextView(context);
        int pad = AndroidUtil.dip2px(context, 20);
        text.setPadding(pad, pad / 2, pad, 0);
        text.setTextSize(16);
        text.setText(message);
        text.setGravity(centerMessage ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(text).setCancelable(cancelable)
                .setPositiveButton(R.string.m01_str_common_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listenner != null) {
                            listenner.onSureListener(message);
                        }
                    }
                });
        if (!onlySure) {
            builder.setNegativeButton(R.string.m05_more_popuwindow_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listenner != null) {
                        listenner.onCancleListener();
                    }
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listenner != null) {
                    listenner.onCancleListener();
                }
            }
        });
        dialog = builder.show();
    }
}
