package com.lorretec.eweixin.commonUI.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.LinkedList;

/** Shows queued dialogs one after the other: the next one when the shown one is dismissed. */
public class PerpetualDialogManager {
    private static final PerpetualDialogManager instance = new PerpetualDialogManager();
    private final LinkedList<Dialog> queue = new LinkedList<Dialog>();
    private Dialog showing;

    public static PerpetualDialogManager getInstance() {
        return instance;
    }

    public void push(Dialog dialog) {
        queue.add(dialog);
        if (showing == null) {
            showNext();
        }
    }

    private void showNext() {
        showing = queue.poll();
        if (showing != null) {
            showing.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showNext();
                }
            });
            showing.show();
        }
    }
}
