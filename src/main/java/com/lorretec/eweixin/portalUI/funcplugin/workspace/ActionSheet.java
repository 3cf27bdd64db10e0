/*
 * Builds a title-less dialog each time show is called, filling it with a vertical stack of white
 * text rows on a light grey panel. The entries come from the last addMenu call; the title row,
 * when set, is grey, smaller and not clickable. Each entry's click dismisses the dialog and then
 * gives the listener the entry's index, the cancel entry included, so the caller decides what
 * cancel means. The window is made transparent, pinned to the bottom and stretched to full width.
 */
package com.lorretec.eweixin.portalUI.funcplugin.workspace;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu sheet at the bottom of the screen: an optional title, then the menu entries; the cancel
 * entry sits apart below the others. A tap closes the sheet and reports the entry's index.
 */
public class ActionSheet {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private String title;
    private int textColor = Color.BLACK;
    /**
     * Empty until addMenu, so show before it gives a sheet with only the title, if any.
     */
    private String[] items = new String[0];
    /**
     * -1 matches no index, so no entry is styled or spaced as cancel.
     */
    private int cancelIndex = -1;
    private OnItemClickListener listener;

    public ActionSheet(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The colour of the entries other than cancel. */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** The entries in order; cancelIndex is the cancel entry's index (-1 for none). */
    public void addMenu(String[] items, int cancelIndex) {
        this.items = items;
        this.cancelIndex = cancelIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFF2F2F2);
        if (title != null) {
            TextView titleView = row(title, Color.GRAY);
            titleView.setTextSize(13);
            sheet.addView(titleView);
        }
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            // The cancel entry is always black; the others use the colour from setTextColor.
            TextView item = row(items[i], i == cancelIndex ? Color.BLACK : textColor);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener is told, for every entry.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 1-pixel gap lets the grey panel show as a divider between entries; the cancel
            // entry gets a 16-pixel gap instead.
            params.topMargin = i == cancelIndex ? 16 : 1;
            sheet.addView(item, params);
        }
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        // Transparent window background so only the panel's own colours show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(17);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 36, 0, 36);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }
}
