package com.lorretec.common.zip;

/** An entry of this package's zip archives (a plain java.util.zip entry). */
public class ZipEntry extends java.util.zip.ZipEntry {
    public ZipEntry(String name) {
        super(name);
    }
}
