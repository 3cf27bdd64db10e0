package com.lorretec.easymi.engine.interfaceLayer;

/** Events of one transfer task, from the transfer threads. */
public interface TransferCallBack {
    /** Done: path is the saved file of a download, or the server uri of an upload. */
    void onFinish(String taskId, String path);

    void onFailed(String taskId, int errorCode, String errorMessage);

    /** percent 0..100 */
    void onProgress(String taskId, int percent);

    void onPause(String taskId);

    void onStop(String taskId);
}
