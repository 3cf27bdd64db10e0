package com.lorretec.common.crypto;

import java.io.IOException;

/** Base64 (standard alphabet, no line breaks) over android.util.Base64. */
public class Base64 {
    /** Decodes the text; options are unused (0). Text that is not Base64 throws IOException. */
    public static byte[] decode(String s, int options) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad Base64 text", e);
        }
    }

    public static byte[] decode(String s) throws IOException {
        return decode(s, 0);
    }

    public static String encodeBytes(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
