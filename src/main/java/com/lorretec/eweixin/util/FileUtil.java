package com.lorretec.eweixin.util;

import java.util.ArrayList;

/** File-name helpers of the chat (not common.util.FileUtil). */
public class FileUtil {

    /** name when names lacks it, else the first "base (n).ext" names lacks, n counting from start. */
    public static String checkFileName(ArrayList names, String name, int start) {
        if (!names.contains(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        String candidate;
        for (int n = start; names.contains(candidate = base + " (" + n + ")" + ext); n++) {
        }
        return candidate;
    }
}
