// Stand-in for the WPS Office client SDK's ActionType (cn.wps.moffice.client), which is not served:
// the user actions WPS asks the app about or hides from its menus.
package cn.wps.moffice.client;

public enum ActionType {
    AT_SAVE, AT_SAVEAS, AT_PRINT, AT_SHARE, AT_CHANGE_COMMENT_USER
}
