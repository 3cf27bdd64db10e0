package com.lorretec.easymi.engine.interfaceLayer.bean.transfer;

/** What every transfer task has: its id, unique within its pool. */
public class BaseTaskInfo {
    private final String taskId;

    public BaseTaskInfo(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
