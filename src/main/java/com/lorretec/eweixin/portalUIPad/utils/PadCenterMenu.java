/*
 * Wraps an AlertDialog item list. The title and listener are set first; generateMenu then builds
 * and shows a new dialog with the given items and reports the index of the tapped item.
 */
package com.lorretec.eweixin.portalUIPad.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A menu in the middle of the pad screen; generateMenu shows it. */
public class PadCenterMenu {
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Context context;
    private String title;
    /**
     * May stay null, in which case a tap only closes the menu.
     */
    private OnItemClickListener listener;

    public PadCenterMenu(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void generateMenu(String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title area.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the index into the items array, e.g. 1 for the second item.
                    listener.onItemClick(which);
                }
            }
        }).show();
    }
}
