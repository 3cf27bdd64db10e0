// Stand-in for the Ebensz pen SDK's PenPickerView (com.ebensz.widget), which is not served: a list
// of pens (colour and width) in a dialog; the one picked goes to the callback.
package com.ebensz.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.ebensz.penpanel.PenPanel;

public class PenPickerView {
    private static final String[] NAMES = {"black 3", "black 6", "black 9", "red 6", "blue 6"};
    private static final PenPanel.Pen[] PENS = {new PenPanel.Pen(Color.BLACK, 3), new PenPanel.Pen(Color.BLACK, 6),
            new PenPanel.Pen(Color.BLACK, 9), new PenPanel.Pen(Color.RED, 6), new PenPanel.Pen(Color.BLUE, 6)};

    private final Context context;
    private PenPanel.Callback callback;

    public PenPickerView(Context context, String packageName) {
        this.context = context;
    }

    public void onAdded(Object panel, PenPanel.Callback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, Object anchor) {
        new AlertDialog.Builder(activity).setItems(NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.sendPenChanged(context, PENS[which]);
                }
            }
        }).show();
    }
}
