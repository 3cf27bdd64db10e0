/*
 * Closes streams for the file, bitmap and media helpers, which call these from finally blocks so
 * that a failed close cannot replace the result or exception already leaving the helper.
 */
package com.lorretec.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers: closing that takes null and swallows the close's own failure. */
public class IOUtil {
    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // Only logged; the caller never learns that the close failed.
                android.util.Log.w("IOUtil", "input stream not closed", e);
            }
        }
    }

    public static void closeOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                android.util.Log.w("IOUtil", "output stream not closed", e);
            }
        }
    }
}
