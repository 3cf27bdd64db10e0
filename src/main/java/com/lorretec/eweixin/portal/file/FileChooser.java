package com.lorretec.eweixin.portal.file;

import android.app.Activity;

import com.lorretec.common.activity.ActivityManager;

/**
 * Choosing a file for the chat composer: the composer sets a listener and opens the session files
 * in chooser mode; the file tapped there closes the chooser and goes to the listener, once.
 */
public class FileChooser {
    public interface OnChooseFileListener {
        void onChooseFile(KKFile file);
    }

    private static OnChooseFileListener listener;

    public static synchronized void setOnChooseFileListener(OnChooseFileListener l) {
        listener = l;
    }

    /** Hands the chosen file to the waiting composer and closes the chooser screen. */
    public static void setChooseFilePath(KKFile file) {
        OnChooseFileListener l;
        synchronized (FileChooser.class) {
            l = listener;
            listener = null;
        }
        Activity chooser = ActivityManager.getInstance().getCurrActivity();
        if (chooser != null) {
            chooser.finish();
        }
        if (l != null) {
            l.onChooseFile(file);
        }
    }
}
