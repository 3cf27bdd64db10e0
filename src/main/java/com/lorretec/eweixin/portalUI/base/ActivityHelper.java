package com.lorretec.eweixin.portalUI.base;

/** Screen-wide switches of the phone UI. */
public class ActivityHelper {
    private static ActivityHelper instance;

    /** Set on the debug page: the screens go on where they would stop at a network error. */
    private boolean showNetWorkError;

    public static synchronized ActivityHelper getInstance() {
        if (instance == null) {
            instance = new ActivityHelper();
        }
        return instance;
    }

    public boolean getShowNetWorkError() {
        return showNetWorkError;
    }

    public void setShowNetWorkError(boolean showNetWorkError) {
        this.showNetWorkError = showNetWorkError;
    }
}
