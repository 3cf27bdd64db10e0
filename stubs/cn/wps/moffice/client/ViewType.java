// Stand-in for the WPS Office client SDK's ViewType (cn.wps.moffice.client), which is not served:
// the views WPS asks the app to hide or forbid.
package cn.wps.moffice.client;

public enum ViewType {
    VT_FILE_SAVE, VT_FILE_PRINT, VT_FILE_SHARE
}
