package com.lorretec.easymi.engine.modal.transfer.task;

import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo;

/** A file upload. While its callback flag is off (after a pause) its callback hears nothing. */
public class FileTask extends BaseTask {
    private volatile boolean callbackFlag = true;

    public FileTask(FileTaskInfo taskInfo, TransferCallBack callBack) {
        super(taskInfo, callBack);
    }

    @Override
    public FileTaskInfo getTaskInfo() {
        return (FileTaskInfo) super.getTaskInfo();
    }

    public boolean isCallbackFlag() {
        return callbackFlag;
    }

    public void setCallbackFlag(boolean callbackFlag) {
        this.callbackFlag = callbackFlag;
    }
}
