/*
 * Builds a new bottom dialog on each show, holding one rounded white row per menu entry with blue
 * text, and grey text for the cancel row. Tapping any row dismisses the dialog; only rows other
 * than cancel reach the listener, with their index. The dialog is kept in a field because the row
 * listeners, made before it exists, read it only when clicked.
 */
package com.lorretec.eweixin.portalUI.funcplugin.workspace;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.common.util.AndroidUtil;

/** A menu of rounded rows at the bottom of the screen; the cancel row only closes it. */
public class RoundActionSheet {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Activity activity;
    /**
     * Empty until addMenu; show before it opens an empty padded panel.
     */
    private String[] items = new String[0];
    private int cancelIndex = -1;
    private OnItemClickListener listener;
    private Dialog dialog;

    public RoundActionSheet(Activity activity) {
        this.activity = activity;
    }

    /** The rows in order; cancelIndex is the row that cancels, -1 for none. */
    public void addMenu(String[] items, int cancelIndex) {
        this.items = items;
        this.cancelIndex = cancelIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        // One value from dip2px serves as the panel padding and as the gap above the cancel row.
        int pad = AndroidUtil.dip2px(activity, 8);
        menu.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView row = new TextView(activity);
            row.setText(items[i]);
            row.setTextSize(17);
            row.setGravity(Gravity.CENTER);
            row.setTextColor(i == cancelIndex ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0x1A, 0x6F, 0xD1));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(AndroidUtil.dip2px(activity, 10));
            // Each row gets its own drawable, so no two rows share a background object.
            row.setBackgroundDrawable(bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AndroidUtil.dip2px(activity, 50));
            // Rows other than cancel sit 1 pixel apart.
            lp.topMargin = i == cancelIndex ? pad : 1;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, which by then holds the dialog made below.
                    dialog.dismiss();
                    // The cancel row closes the sheet without a callback; e.g. with items {"Copy",
                    // "Cancel"} and cancelIndex 1, only a tap on Copy reports 0.
                    if (index != cancelIndex && listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            menu.addView(row, lp);
        }
        // Replaces any dialog left from an earlier show.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(menu);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
