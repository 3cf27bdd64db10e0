package com.lorretec.easymi;

/** App-wide constants. ROOTDIR is set when the application starts. */
public class Constants {
    /** The app's own signature-level permission; every app broadcast is sent and received with it. */
    public static final String KK_BC_SECURE = "com.selnotix.kkplus.permission.KK_BC_SECURE";
    /** The app's root folder, ending in "/". */
    public static String ROOTDIR;
}
