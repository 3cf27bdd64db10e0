package com.lorretec.easymi.engine.modal.transfer.taskpool;

import android.content.Context;

import com.lorretec.easymi.engine.modal.transfer.TransferThreadPool;
import com.lorretec.easymi.engine.modal.transfer.task.BaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of transfer tasks. taskList is also the lock. The pool's transfer threads take tasks
 * through getTaskWithRules; addTask wakes them.
 */
public abstract class BaseTaskPool {
    protected Context context;
    protected final List<BaseTask> taskList = new ArrayList<BaseTask>();
    protected TransferThreadPool threadPool;

    /** The next task to run by the pool's rules, flagged as taken; null when none may run now. */
    public abstract BaseTask getTaskWithRules();

    public abstract AddTaskResult addTask(BaseTask task);

    public void setThreadPool(TransferThreadPool threadPool) {
        this.threadPool = threadPool;
    }

    /** Drops a task that ended (or that may be queued again). */
    public void removeTask(BaseTask task) {
        synchronized (taskList) {
            taskList.remove(task);
        }
    }
}
