package com.lorretec.common.util;

import java.io.File;

/** File helpers. */
public class FileUtil {

    /**
     * Deletes a directory with all it holds (or a plain file).
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        dir.delete();
        return !dir.exists();
    }
}
