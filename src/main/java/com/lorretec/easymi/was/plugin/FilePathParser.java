package com.lorretec.easymi.was.plugin;

import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.Constants;

import java.io.File;

/**
 * Paths of the web-app runtime: "sdcard://x" is x under the shared storage root,
 * "sdcardPrivate://x" is x in the app's own folder of the runtime (ROOTDIR/was/<contextId>/),
 * web addresses and plain OS paths stay as they are. A path going up ("../") is refused.
 */
public class FilePathParser {
    public static final String BAD_PATH = "KK_BAD_PATH";
    private static final String SDCARD = "sdcard://";
    private static final String SDCARD_PRIVATE = "sdcardPrivate://";

    public static String createFullPath(String contextId, String easyMIPath) {
        if (easyMIPath.contains("../")) {
            return BAD_PATH;
        }
        if (easyMIPath.startsWith(SDCARD_PRIVATE)) {
            return privateRoot(contextId) + easyMIPath.substring(SDCARD_PRIVATE.length());
        }
        if (easyMIPath.startsWith(SDCARD)) {
            return AndroidUtil.getSdcardRootPath() + easyMIPath.substring(SDCARD.length());
        }
        if (easyMIPath.startsWith("file://")) {
            return easyMIPath.substring("file://".length());
        }
        return easyMIPath;
    }

    public static void createDirs(String dir) {
        new File(dir).mkdirs();
    }

    /** The runtime path of an OS path; an OS path outside both roots stays as it is. */
    public static String convertOSPath2EasyMIPath(String contextId, String osPath) {
        if (osPath == null) {
            return null;
        }
        if (osPath.startsWith(privateRoot(contextId))) {
            return SDCARD_PRIVATE + osPath.substring(privateRoot(contextId).length());
        }
        if (osPath.startsWith(AndroidUtil.getSdcardRootPath())) {
            return SDCARD + osPath.substring(AndroidUtil.getSdcardRootPath().length());
        }
        return osPath;
    }

    private static String privateRoot(String contextId) {
        return Constants.ROOTDIR + "was/" + contextId + "/";
    }
}
