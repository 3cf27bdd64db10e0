package com.lorretec.easymi.engine;

/** The engine's constants. PKG_DIR is set when the application starts. */
public class Constants {
    /** Where the client's update packages are saved ("<innerCode>.apk"), ending in "/". */
    public static String PKG_DIR;
}
