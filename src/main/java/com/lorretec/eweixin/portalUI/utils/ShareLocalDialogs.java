/*
 * Shows a non-cancelable alert dialog with the receivers' names above a note field, then reports
 * which button was pressed to one registered listener. The dialog and its views are built anew on
 * each show call. The listener is read only when a button is clicked, so it must be set by then to
 * get the note. Without a listener, either button just closes the dialog.
 */
package com.lorretec.eweixin.portalUI.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.common.util.AndroidUtil;
import com.selnotix.kkplus.R;

/** The share dialog: whom an outside app's content goes to, and a note to send with it. */
public class ShareLocalDialogs {
    private final Context context;
    /**
     * Read inside the click handlers rather than in show, so a listener set after show still
     * receives the button that is pressed.
     */
    private OnButtonListenner listenner;

    public interface OnButtonListenner {
        /** The send button; the note typed is passed on. */
        void onSureListener(String info);

        void onCancleListener();
    }

    public ShareLocalDialogs(Context context) {
        this.context = context;
    }

    public void setOnSureListenner(OnButtonListenner listenner) {
        this.listenner = listenner;
    }

    /** Shows the receivers' names and the note field over the anchor's window. */
    public void show(View anchor, String text) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The top padding is half of the side padding and the bottom padding is zero. For example,
        // a pad value of 60 gives 60, 30, 60, 0.
        int pad = AndroidUtil.dip2px(context, 20);
        content.setPadding(pad, pad / 2, pad, 0);
        TextView names = new TextView(context);
        names.setText(text);
        content.addView(names);
        final EditText note = new EditText(context);
        note.setHint(R.string.contacts_share_hint);
        content.addView(note);
        // With setCancelable(false), back and outside taps do not close the dialog. It closes only
        // through the two buttons, and each one reports to the listener when there is one.
        new AlertDialog.Builder(context).setTitle(R.string.m03_confirm_forward).setView(content).setCancelable(false)
                .setPositiveButton(R.string.m01_str_common_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listenner != null) {
                            // The note is read when the button is clicked. An empty field passes
                            // an empty string, not null.
                            listenner.onSureListener(note.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.m05_more_popuwindow_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listenner != null) {
                            listenner.onCancleListener();
                        }
                    }
                })
                .show();
    }
}
