/*
 * A package download task that adds nothing to BaseTask; it only narrows getTaskInfo to
 * PackageTaskInfo.
 */
package com.lorretec.easymi.engine.modal.transfer.task;

import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.PackageTaskInfo;

/** A light app's package download. */
public class PackageTask extends BaseTask {
    public PackageTask(PackageTaskInfo taskInfo, TransferCallBack callBack) {
        super(taskInfo, callBack);
    }

    /**
     * The cast holds because the only constructor takes a PackageTaskInfo.
     */
    @Override
    public PackageTaskInfo getTaskInfo() {
        return (PackageTaskInfo) super.getTaskInfo();
    }
}
