package com.lorretec.common.zip;

import java.io.IOException;
import java.io.InputStream;

/** Reads this package's zip archives (entries as java.util.zip reads them), giving this package's ZipEntry. */
public class ZipInputStream extends java.util.zip.ZipInputStream {
    public ZipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public ZipEntry getNextEntry() throws IOException {
        return (ZipEntry) super.getNextEntry();
    }

    @Override
    protected java.util.zip.ZipEntry createZipEntry(String name) {
        return new ZipEntry(name);
    }
}
