/*
 * Fetches one web resource by a plain HTTP GET and streams it into a file at savePath, returning 0
 * or RET_FAILED. The finally block disconnects the connection on every path once it is opened.
 */
package com.lorretec.easymi.engine.modal.transfer;

import com.lorretec.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads from plain web hosts (outside the KK server's data link). */
public class TransferPrivateHelper {
    private static final String TAG = "Engine.TransferPrivateHelper";

    /** Any failed download. */
    public static final int RET_FAILED = -210;

    /** A synchronous HTTP GET of url into savePath; 0 when saved, RET_FAILED otherwise (no file is left then). */
    public static int downloadWebRes(String url, String savePath) {
        // The File is made before connecting so the IOException handler can delete a partly
        // written file.
        File file = new File(savePath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 counts as failure, for example a 404; nothing has been
            // created on disk at this point.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.error(TAG, "GET " + url + ": HTTP " + conn.getResponseCode());
                return RET_FAILED;
            }
            // A bare file name has no parent, so mkdirs is skipped. Its result is not checked; a
            // directory that still does not exist makes FileOutputStream throw an IOException.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 8192 bytes is written as it is read.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return 0;
        } catch (IOException e) {
            Log.error(TAG, "GET " + url + " failed", e);
            // Removes whatever part of the file was written before the error.
            file.delete();
            return RET_FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
