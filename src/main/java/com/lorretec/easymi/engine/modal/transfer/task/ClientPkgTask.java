/*
 * One client package download heard by many listeners. The callbacks sit in a copy-on-write list,
 * so the download thread can notify them while screens add or remove theirs. Progress is a
 * volatile percent that any thread can read.
 */
package com.lorretec.easymi.engine.modal.transfer.task;

import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.ClientPkgTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The client package download. Every screen that waits for it adds its callback; all of them hear the events. */
public class ClientPkgTask extends BaseTask {
    private final CopyOnWriteArrayList<TransferCallBack> callBacks = new CopyOnWriteArrayList<TransferCallBack>();
    private volatile int progress;

    public ClientPkgTask(ClientPkgTaskInfo taskInfo, TransferCallBack callBack) {
        super(taskInfo, callBack);
        // The constructor's callback becomes both the base callback and the first list entry; a
        // null one is kept only in the base.
        addCallBack(callBack);
    }

    @Override
    public ClientPkgTaskInfo getTaskInfo() {
        return (ClientPkgTaskInfo) super.getTaskInfo();
    }

    public void addCallBack(TransferCallBack callBack) {
        if (callBack != null) {
            // addIfAbsent skips a callback that is already listed, so a screen that registers
            // twice is told once.
            callBacks.addIfAbsent(callBack);
        }
    }

    public void removeCallBack(TransferCallBack callBack) {
        callBacks.remove(callBack);
    }

    /** The callbacks at this moment. */
    public List<TransferCallBack> getCallBacks() {
        // The copy lets callers loop over it while the list changes.
        return new ArrayList<TransferCallBack>(callBacks);
    }

    /** Percent downloaded. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
