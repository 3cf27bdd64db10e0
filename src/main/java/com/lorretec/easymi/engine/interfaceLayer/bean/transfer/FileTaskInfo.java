package com.lorretec.easymi.engine.interfaceLayer.bean.transfer;

/** The upload of a local file for an app. */
public class FileTaskInfo extends BaseTaskInfo {
    /** The task's kind; ordinal() + 1 is the priority the callers pass. IMPORTANT tasks are not paused by app id. */
    public enum ExecuteTaskType {
        IMPORTANT, NORMAL
    }

    /** What the user asked for the task; only START tasks are taken. */
    public enum TranferUserAction {
        START, PAUSE
    }

    private final String appId;
    private final String localPath;
    private final ExecuteTaskType fileTaskType;

    public FileTaskInfo(String taskId, String appId, String localPath, ExecuteTaskType fileTaskType) {
        super(taskId);
        this.appId = appId;
        this.localPath = localPath;
        this.fileTaskType = fileTaskType;
    }

    public String getAppId() {
        return appId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public ExecuteTaskType getFileTaskType() {
        return fileTaskType;
    }
}
