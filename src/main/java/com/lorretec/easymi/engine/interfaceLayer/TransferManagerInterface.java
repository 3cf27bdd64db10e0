package com.lorretec.easymi.engine.interfaceLayer;

/** The transfer manager as the UI sees it: the client update package, keyed by the version's innerCode. */
public interface TransferManagerInterface {
    /**
     * A network kind. A package task allows WIFI (only) or ALL networks; the current network is
     * WIFI, MOBILE or NONE.
     */
    enum NetType {
        WIFI, MOBILE, NONE, ALL
    }

    /** State of a client package task. */
    enum TaskState {
        DOWNLOADING, FINISH, NOT_EXIST
    }

    TaskState getTaskState(String key);

    /** Starts the download of the package, or joins the running one; a finished one answers onFinish at once. */
    void downloadClientPkg(String key, TransferCallBack callBack);

    void removeClientCallBack(String key, TransferCallBack callBack);
}
