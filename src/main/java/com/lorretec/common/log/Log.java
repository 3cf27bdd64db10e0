/*
 * Writes each message to logcat and appends it, with its time and level, to a file for the day
 * under the log folder; the file part is skipped while ROOTDIR is null.
 */
package com.lorretec.common.log;

import com.lorretec.easymi.Constants;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app log: logcat, and one file a day under ROOTDIR/log/, which the log e-mail zips. */
public class Log {
    /**
     * SimpleDateFormat is not thread-safe; these shared formats are used only inside the
     * synchronized write.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static String getLogDir() {
        return Constants.ROOTDIR + "log/";
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
        write("D", tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        android.util.Log.d(tag, msg, t);
        write("D", tag, msg, t);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
        write("I", tag, msg, null);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
        write("E", tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
        write("E", tag, msg, t);
    }

    /**
     * Synchronized so that lines from different threads don't interleave in the day's file.
     */
    private static synchronized void write(String level, String tag, String msg, Throwable t) {
        if (Constants.ROOTDIR == null) {
            return;
        }
        Date now = new Date();
        // The name changes at local midnight, so a new file starts each day without any rotation
        // step.
        File file = new File(getLogDir(), DAY.format(now) + ".log");
        file.getParentFile().mkdirs();
        // The file is opened in append mode and closed after each message, so nothing stays
        // buffered between calls; a failed write is reported only to logcat.
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(TIME.format(now) + " " + level + "/" + tag + ": " + msg + "\n");
            if (t != null) {
                w.write(android.util.Log.getStackTraceString(t) + "\n");
            }
        } catch (Exception e) {
            android.util.Log.w("Log", "log file not written", e);
        }
    }
}
