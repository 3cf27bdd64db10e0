/*
 * One worker thread drains a shared queue that other threads fill through addTask, with lockObj
 * guarding both the list and the wait/notify. run() sleeps on the lock while the queue is empty or
 * the command connection is not up. notifyToWork wakes it to check again, and kill stops it after
 * the current item. Each resource it takes gets a final state, is written through ChatDAO, and has
 * its message announced by broadcast. A download that fails while the link is down goes back to
 * the head of the queue instead.
 */
package com.lorretec.eweixin.portal.chat;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.transfer.TransferPrivateHelper;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.portal.broadcast.EWeixinBroadcastSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the queued message resources one at a time while the command connection is up: web
 * addresses over HTTP, other uris through the transfer link. Each finished resource is stored with
 * its state and announced as a change of its message.
 */
public class MessageResDownloadThread extends Thread {
    private final Object lockObj = new Object();
    private final List<MessageRes> tasks = new ArrayList<MessageRes>();
    /**
     * Volatile so that the loop sees a kill() made from another thread without holding lockObj.
     */
    private volatile boolean executeFlag = true;

    public void addTask(MessageRes res) {
        synchronized (lockObj) {
            tasks.add(res);
            lockObj.notifyAll();
        }
    }

    public void notifyToWork() {
        synchronized (lockObj) {
            lockObj.notifyAll();
        }
    }

    public void kill() {
        executeFlag = false;
        notifyToWork();
    }

    @Override
    public void run() {
        while (executeFlag) {
            MessageRes res;
            synchronized (lockObj) {
                // Both conditions are checked under the lock, and the loop starts over after any
                // wakeup, so an early wakeup only re-checks; nothing is dequeued while the queue
                // is empty or the link is down.
                if (tasks.isEmpty() || CommunicatorManager.getInstance().getCmdConnectState() != ConnState.CONNECT) {
                    try {
                        lockObj.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                res = tasks.remove(0);
            }
            String url = res.serverURL == null ? "" : res.serverURL;
            // Either download path reports success as 0; a null or empty url counts as a failure
            // without any download being tried.
            boolean ok = url.length() > 0 && (url.startsWith("http://") || url.startsWith("https://")
                    ? TransferPrivateHelper.downloadWebRes(url, res.savePath)
                    : TransferManager.getInstance().downloadAppRes(AppModule.getInstance().getDefaultAppID(), url, res.savePath, true)) == 0;
            if (!ok && url.length() > 0 && CommunicatorManager.getInstance().getCmdConnectState() != ConnState.CONNECT) {
                // the link went down: kept for the next connection
                synchronized (lockObj) {
                    tasks.add(0, res);
                }
                continue;
            }
            Log.debug("MessageResDownloadThread", (ok ? "downloaded " : "not downloaded ") + res);
            res.resState = ok ? ResState.SUCCESS : ResState.FAILED;
            ChatDAO.updateMessageRes(res);
            EWeixinBroadcastSender.getInstance().sendMessageChangeBC(res.localSessionId, res.localMsgid);
        }
    }
}
