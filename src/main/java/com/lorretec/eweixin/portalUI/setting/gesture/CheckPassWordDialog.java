/*
 * Builds a password-entry AlertDialog on each show call and hands the typed text to a listener.
 * The positive button's click handler is attached after showing, replacing the builder's default,
 * so the dialog stays open until the listener calls dismiss. Set the title and listener before
 * calling show.
 */
package com.lorretec.eweixin.portalUI.setting.gesture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.selnotix.kkplus.R;

/** Asks for the login password; the listener gets what was typed and closes the dialog itself. */
public class CheckPassWordDialog {
    public interface OnPopuClickListener {
        void onSureClick(CheckPassWordDialog dialog, String password);

        void onCancelClick();
    }

    private final Context context;
    private String title;
    private OnPopuClickListener listener;
    private AlertDialog dialog;

    public CheckPassWordDialog(Context context) {
        this.context = context;
    }

    public void setTitleStr(String title) {
        this.title = title;
    }

    public CheckPassWordDialog setClickListener(OnPopuClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final EditText password = new EditText(context);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The null positive listener only makes the button exist; the real handler is set in
        // onShow, because builder handlers close the dialog after they run.
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(password)
                .setPositiveButton(R.string.m01_str_common_sure, null)
                .setNegativeButton(R.string.m05_more_popuwindow_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The builder still closes the dialog after this runs. Back or a tap
                        // outside closes it without calling onCancelClick.
                        if (listener != null) {
                            listener.onCancelClick();
                        }
                    }
                }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog is shown, which is why this is
                // done in onShow.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSureClick(CheckPassWordDialog.this, password.getText().toString());
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
