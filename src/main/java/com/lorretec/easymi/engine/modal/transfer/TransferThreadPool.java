package com.lorretec.easymi.engine.modal.transfer;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.modal.transfer.task.BaseTask;
import com.lorretec.easymi.engine.modal.transfer.taskpool.BaseTaskPool;

/**
 * The transfer threads of one pool. Each thread takes a task through the pool's rules and runs
 * it; when the rules give none it waits until notifyNewTask (a new task, or a change of the user,
 * link or network state that may let a task run).
 */
public class TransferThreadPool {
    private static final String TAG = "Engine.TransferThreadPool";

    /** Runs one task taken from the pool. */
    public interface TaskRunner {
        void run(BaseTask task);
    }

    private final String name;
    private final BaseTaskPool pool;
    private final int size;
    private final TaskRunner runner;
    /** Counts the notifications, so a thread that looked at the pool before one looks again. */
    private long generation;

    public TransferThreadPool(String name, BaseTaskPool pool, int size, TaskRunner runner) {
        this.name = name;
        this.pool = pool;
        this.size = size;
        this.runner = runner;
        pool.setThreadPool(this);
    }

    public void start() {
        for (int i = 0; i < size; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "Transfer-" + name + "-" + i);
            t.setDaemon(true);
            t.start();
        }
    }

    public synchronized void notifyNewTask() {
        generation++;
        notifyAll();
    }

    private void work() {
        while (true) {
            long seen;
            synchronized (this) {
                seen = generation;
            }
            BaseTask task = pool.getTaskWithRules();
            if (task != null) {
                try {
                    runner.run(task);
                } catch (RuntimeException e) {
                    Log.error(TAG, "task " + task + " failed", e);
                }
                continue;
            }
            synchronized (this) {
                try {
                    while (generation == seen) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
