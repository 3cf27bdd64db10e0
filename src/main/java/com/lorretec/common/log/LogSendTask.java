/*
 * Zips the log folder off the UI thread. Back on the main thread, through a Handler on the main
 * looper, it closes the waiting dialog and, if zipping succeeded, opens an e-mail chooser with the
 * zip attached as a FileProvider URI.
 */
package com.lorretec.common.log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lorretec.eweixin.portalUI.utils.WaittingDialog;
import com.lorretec.common.zip.UncompressZipFile;
import com.lorretec.easymi.Constants;

import java.io.File;
import java.util.ArrayList;

/** Sends the app's log folder, zipped, by e-mail. */
public class LogSendTask {
    private static final String TAG = "LogSendTask";

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread created the
     * task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Zips Log.getLogDir() into ROOTDIR/log.zip on a worker thread, then closes the waiting dialog
     * the asking screen shows and offers the zip to an e-mail app with this subject. A failed zip
     * is logged and nothing is offered.
     */
    public void sendBugToEmail(final Context context, final String subject) {
        new Thread(TAG) {
            @Override
            public void run() {
                final File zip = new File(Constants.ROOTDIR, "log.zip");
                File logDir = new File(Log.getLogDir());
                logDir.mkdirs();
                boolean zipped = false;
                try {
                    ArrayList<File> folders = new ArrayList<File>();
                    folders.add(logDir);
                    UncompressZipFile.zipFolder(folders, zip.getAbsolutePath());
                    zipped = true;
                } catch (Exception e) {
                    Log.error(TAG, "logs not zipped", e);
                }
                final boolean send = zipped;
                // The dialog is closed whatever the outcome, so a failed zip doesn't leave it
                // showing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WaittingDialog.endWaittingDialog();
                        if (send) {
                            // The authority must match a FileProvider registered as
                            // <package>.fileProvider whose paths cover the zip's location, or
                            // getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", zip);
                            Intent mail = new Intent(Intent.ACTION_SEND);
                            mail.setType("application/zip");
                            mail.putExtra(Intent.EXTRA_SUBJECT, subject);
                            mail.putExtra(Intent.EXTRA_STREAM, uri);
                            // Lets the chosen mail app read the content URI without access to the
                            // file itself.
                            mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(Intent.createChooser(mail, subject));
                        }
                    }
                });
            }
        }.start();
    }
}
