package com.lorretec.easymi.engine.modal.transfer.taskpool;

/** What a pool did with a task it was given. */
public enum AddTaskResult {
    /** The task is new and queued. */
    SUCCESS,
    /** A task with the same id is in the pool; the pool dealt with the new one's callback by its rules. */
    TASK_EXIST
}
