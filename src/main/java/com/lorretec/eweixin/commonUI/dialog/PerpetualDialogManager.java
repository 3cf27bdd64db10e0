package com.lorretec.eweixin.commonUI.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedList;

/**
 * Shows queued dialogs one after the other, the next one when the shown one is dismissed; a
 * dialog of a kind already waiting or shown is not queued again. The shown one survives screen
 * changes: it moves over each screen that comes to the top.
 */
public class PerpetualDialogManager implements Application.ActivityLifecycleCallbacks {
    private static PerpetualDialogManager instance;
    private final LinkedList<Dialog> queue = new LinkedList<Dialog>();
    private Dialog showing;
    private boolean watching;

    public static synchronized PerpetualDialogManager getInstance() {
        if (instance == null) {
            instance = new PerpetualDialogManager();
        }
        return instance;
    }

    public void push(Dialog dialog) {
        if (!watching) {
            watching = true;
            ((Application) dialog.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
        if (showing != null && showing.getClass() == dialog.getClass()) {
            return;
        }
        for (Dialog queued : queue) {
            if (queued.getClass() == dialog.getClass()) {
                return;
            }
        }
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
                    // A dialog that was only moved to another screen is showing again.
                    if (dialog == showing && !showing.isShowing()) {
                        showNext();
                    }
                }
            });
            showing.show();
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // The screen's window is added after it resumes: its token is known from the next frame.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                IBinder token = activity.getWindow().getAttributes().token;
                if (showing != null && showing.isShowing() && showing.getWindow().getAttributes().token != token) {
                    showing.dismiss();
                    showing.getWindow().getAttributes().token = token;
                    showing.show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
