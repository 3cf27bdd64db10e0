/*
 * Shows a modal AlertDialog built from the values the setters stored beforehand. Each show builds
 * a new dialog, so a setter takes effect only on the next show. The title is a custom view and
 * appears only when titleStr is set. OK always shows, and cancel shows only when type is 2. A
 * button press also dismisses the dialog, so onDismiss follows onSureClick or onCancelClick.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/** A modal tip in the middle of the screen: title, text, OK and (type 2) cancel. */
public class CenterWindowTips {
    /**
     * Both methods must be implemented even for type 1, which never calls onCancelClick.
     */
    public interface OnClickListener {
        void onSureClick();

        void onCancelClick();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private String titleStr;
    /**
     * Applies only when a title is set; START aligns it to the leading edge.
     */
    private int titleGravity = Gravity.START;
    private String contentStr;
    private String sureButtonStr;
    private String cancelButtonStr;
    /**
     * Any value other than 2 shows the OK button alone.
     */
    private int type = 1;
    private OnClickListener clickListener;
    private OnDismissListener dismissListener;

    public CenterWindowTips(Context context) {
        this.context = context;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setTitleGravity(int gravity) {
        this.titleGravity = gravity;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public void setsureButtonStr(String sureButtonStr) {
        this.sureButtonStr = sureButtonStr;
    }

    public void setCancelButtonStr(String cancelButtonStr) {
        this.cancelButtonStr = cancelButtonStr;
    }

    /** 1: OK only; 2: OK and cancel. */
    public void setType(int type) {
        this.type = type;
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(contentStr);
        if (titleStr != null) {
            TextView title = new TextView(context);
            title.setText(titleStr);
            title.setGravity(titleGravity);
            // The text size is in sp but the padding is in pixels, so the padding does not scale
            // with screen density.
            title.setTextSize(18);
            title.setPadding(32, 32, 32, 0);
            builder.setCustomTitle(title);
        }
        // Without a label, the system's OK string is used, and the cancel button likewise uses the
        // system's cancel string.
        builder.setPositiveButton(sureButtonStr != null ? sureButtonStr : context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (clickListener != null) {
                            clickListener.onSureClick();
                        }
                    }
                });
        if (type == 2) {
            builder.setNegativeButton(cancelButtonStr != null ? cancelButtonStr : context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (clickListener != null) {
                        clickListener.onCancelClick();
                    }
                }
            });
        }
        // The dismiss listener goes on the created dialog, so it fires for the back key, a tap
        // outside the dialog and the button presses alike.
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        dialog.show();
    }
}
