/*
 * Holds what every transfer task shares: its fixed task info, a replaceable callback and the taken
 * flag. Both mutable fields are volatile, so a change made on one thread is seen by the transfer
 * threads without a lock.
 */
package com.lorretec.easymi.engine.modal.transfer.task;

import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.BaseTaskInfo;

/** A transfer task in a pool. The execute flag marks a task a transfer thread has taken. */
public abstract class BaseTask {
    private final BaseTaskInfo taskInfo;
    private volatile TransferCallBack callBack;
    private volatile boolean executeFlag;

    protected BaseTask(BaseTaskInfo taskInfo, TransferCallBack callBack) {
        this.taskInfo = taskInfo;
        this.callBack = callBack;
    }

    public boolean isExecuteFlag() {
        return executeFlag;
    }

    public void setExecuteFlag(boolean executeFlag) {
        this.executeFlag = executeFlag;
    }

    public TransferCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(TransferCallBack callBack) {
        this.callBack = callBack;
    }

    public BaseTaskInfo getTaskInfo() {
        return taskInfo;
    }

    @Override
    public String toString() {
        // Shows the class name and the task id, e.g. PackageTask[42, taken] once a thread has
        // taken it.
        return getClass().getSimpleName() + "[" + taskInfo.getTaskId() + (executeFlag ? ", taken]" : "]");
    }
}
