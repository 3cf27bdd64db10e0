package com.lorretec.common.zip;

import java.io.OutputStream;

/** Writes this package's zip archives (deflated entries, as java.util.zip writes them). */
public class ZipOutputStream extends java.util.zip.ZipOutputStream {
    public ZipOutputStream(OutputStream out) {
        super(out);
    }
}
