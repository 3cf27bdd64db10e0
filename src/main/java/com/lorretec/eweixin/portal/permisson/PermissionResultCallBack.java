package com.lorretec.eweixin.portal.permisson;

/** The answer to a permission check: true when the permission is granted. */
public interface PermissionResultCallBack {
    void onResult(boolean result);
}
