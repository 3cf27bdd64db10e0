package com.lorretec.easymi.engine.modal.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.Constants;
import com.lorretec.easymi.engine.broadcast.BroadcastSender;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.ClientPkgTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.PackageTaskInfo;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.device.DeviceManager;
import com.lorretec.easymi.engine.modal.transfer.task.BaseTask;
import com.lorretec.easymi.engine.modal.transfer.task.ClientPkgTask;
import com.lorretec.easymi.engine.modal.transfer.task.FileTask;
import com.lorretec.easymi.engine.modal.transfer.task.PackageTask;
import com.lorretec.easymi.engine.modal.transfer.taskpool.ClientPkgTaskPool;
import com.lorretec.easymi.engine.modal.transfer.taskpool.FileTaskPool;
import com.lorretec.easymi.engine.modal.transfer.taskpool.PkgTaskPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import KK.ClientUpdatePrx;
import KK.DownloadResRequest;
import KK.DownloadResResponse;
import KK.DownloadResResponseHolder;
import KK.FileTransferPrx;
import KK.GetClientVersionRequest;
import KK.GetClientVersionResponse;
import KK.GetClientVersionResponseHolder;
import KK.UploadResRequest;
import KK.UploadResResponse;
import KK.UploadResResponseHolder;

/**
 * Transfers over the KK server's data link, in chunks. Three queues: the client update package,
 * file uploads and light-app packages; each has its own transfer threads, which take tasks by the
 * queue's rules and are woken when a task is added or the user, link or network state changes.
 */
public class TransferManager implements TransferManagerInterface {
    private static final String TAG = "Engine.TransferManager";

    private static final int CHUNK_SIZE = 64 * 1024;

    private static TransferManager instance;

    private final Context context;
    private final ClientPkgTaskPool clientPkgTaskPool;
    private final FileTaskPool fileTaskPool = new FileTaskPool();
    private final PkgTaskPool pkgTaskPool;
    private final TransferThreadPool[] threadPools;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (TransferThreadPool threadPool : threadPools) {
                threadPool.notifyNewTask();
            }
        }
    };

    /** Percent done of a transfer. */
    private interface Progress {
        void onProgress(int percent);
    }

    private TransferManager(Context context) {
        this.context = context;
        clientPkgTaskPool = new ClientPkgTaskPool(context);
        pkgTaskPool = new PkgTaskPool(context);
        threadPools = new TransferThreadPool[]{
                new TransferThreadPool("ClientPkg", clientPkgTaskPool, 1, new TransferThreadPool.TaskRunner() {
                    @Override
                    public void run(BaseTask task) {
                        runClientPkgTask((ClientPkgTask) task);
                    }
                }),
                new TransferThreadPool("File", fileTaskPool, 2, new TransferThreadPool.TaskRunner() {
                    @Override
                    public void run(BaseTask task) {
                        runFileTask((FileTask) task);
                    }
                }),
                new TransferThreadPool("Pkg", pkgTaskPool, 1, new TransferThreadPool.TaskRunner() {
                    @Override
                    public void run(BaseTask task) {
                        runPkgTask((PackageTask) task);
                    }
                })};
        for (TransferThreadPool threadPool : threadPools) {
            threadPool.start();
        }
        IntentFilter filter = new IntentFilter(BroadcastSender.ACTION_USER_STATE_CHANGE);
        filter.addAction(BroadcastSender.ACTION_CMD_CONN_STATE_CHANGE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(stateReceiver, filter, com.lorretec.easymi.Constants.KK_BC_SECURE, null);
    }

    public static synchronized TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager(EasyMIApplication.getInstance());
        }
        return instance;
    }

    // ---- client update package, keyed by the version's innerCode

    @Override
    public TaskState getTaskState(String key) {
        if (clientPkgTaskPool.isTaskExist(key) == null) {
            return TaskState.NOT_EXIST;
        }
        return TransferDAO.getInstance().getTaskState(key) == TransferDAO.STATE_FINISH ? TaskState.FINISH : TaskState.DOWNLOADING;
    }

    @Override
    public void downloadClientPkg(String key, TransferCallBack callBack) {
        clientPkgTaskPool.addTask(new ClientPkgTask(new ClientPkgTaskInfo(key, key), callBack));
    }

    @Override
    public void removeClientCallBack(String key, TransferCallBack callBack) {
        clientPkgTaskPool.removeCallBack(key, callBack);
    }

    /** Percent downloaded of the package; 0 when it has no task. */
    public int getClientPkgProgress(String key) {
        ClientPkgTask task = clientPkgTaskPool.isTaskExist(key);
        return task == null ? 0 : task.getProgress();
    }

    public String getClientPkgSavePath(String key) {
        return Constants.PKG_DIR + key + ".apk";
    }

    /** Downloads the package of the server's client version, which must be the one of the key. */
    private void runClientPkgTask(final ClientPkgTask task) {
        String key = task.getTaskInfo().getTaskId();
        String path = getClientPkgSavePath(key);
        String uri = getClientPkgUri(key);
        int ret = uri == null ? TransferPrivateHelper.RET_FAILED : download(uri, path, new Progress() {
            @Override
            public void onProgress(int percent) {
                task.setProgress(percent);
                for (TransferCallBack cb : task.getCallBacks()) {
                    cb.onProgress(task.getTaskInfo().getTaskId(), percent);
                }
            }
        });
        if (ret == 0) {
            // A finished task stays in the pool: adding it again answers at once with the path.
            TransferDAO.getInstance().updateTaskState(key, TransferDAO.STATE_FINISH);
            for (TransferCallBack cb : task.getCallBacks()) {
                cb.onFinish(key, path);
            }
        } else {
            TransferDAO.getInstance().updateTaskState(key, TransferDAO.STATE_FAILED);
            clientPkgTaskPool.removeTask(task);
            for (TransferCallBack cb : task.getCallBacks()) {
                cb.onFailed(key, ret, "client package not downloaded");
            }
        }
    }

    private String getClientPkgUri(String key) {
        GetClientVersionResponse resp = getClientVersion();
        if (resp == null || resp.retCode != 0 || !key.equals("" + resp.innerCode)) {
            Log.error(TAG, "the server has no client package " + key);
            return null;
        }
        return resp.uri;
    }

    /** The server's client version, with the uri of its package; null when the server is not reached. */
    public GetClientVersionResponse getClientVersion() {
        ClientUpdatePrx prx = (ClientUpdatePrx) CommunicatorManager.getInstance().getCmdIceProxy("KK.ClientUpdate.ID");
        if (prx == null) {
            return null;
        }
        GetClientVersionRequest req = new GetClientVersionRequest();
        req.deviceID = DeviceManager.getInstance().getDeviceID();
        GetClientVersionResponseHolder holder = new GetClientVersionResponseHolder();
        try {
            prx.getClientVersion(req, holder);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "getClientVersion failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
            return null;
        }
        return holder.value;
    }

    // ---- resources of the data link

    /**
     * Downloads a server resource by its uri into savePath, synchronously.
     *
     * @param replace kept for the callers: the file is always written anew
     * @return 0 when saved, TransferPrivateHelper.RET_FAILED otherwise
     */
    public int downloadAppRes(String appId, String resUrl, String savePath, boolean replace) {
        Log.info(TAG, "downloadAppRes " + appId + " " + resUrl);
        return download(resUrl, savePath, null);
    }

    /**
     * Queues the upload of localPath for an app as the file task taskId. The callback's onFinish
     * gets the resource's server uri.
     *
     * @param priority ExecuteTaskType.ordinal() + 1
     */
    public void uploadAppRes(String appID, String taskId, String localPath, int priority, TransferCallBack callBack) {
        FileTaskInfo info = new FileTaskInfo(taskId, appID, localPath, FileTaskInfo.ExecuteTaskType.values()[priority - 1]);
        fileTaskPool.addTask(new FileTask(info, callBack));
    }

    /**
     * Pauses the upload task uid + "_" + localPartID: it stops before its next chunk and stays
     * queued; a later uploadAppRes with a callback starts it again. A null callBack drops the
     * task's callback until then.
     *
     * @return false when there is no such task
     */
    public boolean pauseUploadAppRes(String uid, String localPartID, TransferCallBack callBack) {
        String taskId = uid + "_" + localPartID;
        FileTask task = fileTaskPool.isTaskExist(taskId);
        if (task == null) {
            return false;
        }
        TransferDAO.getInstance().updateFileTaskUserAction(taskId, FileTaskInfo.TranferUserAction.PAUSE);
        task.setCallbackFlag(callBack != null);
        if (callBack != null) {
            task.setCallBack(callBack);
        }
        return true;
    }

    /** Pauses the app's file tasks, except the IMPORTANT ones. */
    public boolean pauseFileTaskByAppID(String appId) {
        return fileTaskPool.pauseFileTaskByAppID(appId);
    }

    public boolean pauseAllFileTask() {
        return fileTaskPool.pauseAllFileTask();
    }

    /** Queues the download of a light app's package. */
    public void downloadAppPkg(PackageTaskInfo info, TransferCallBack callBack) {
        pkgTaskPool.addTask(new PackageTask(info, callBack));
    }

    /**
     * Uploads localPath for an app, synchronously, as a new resource of the server.
     *
     * @param fileID "0": the file is a new resource
     * @param replace kept for the callers: the file is always uploaded anew
     * @param remoteUrl gets the resource's server uri
     * @param notify kept for the callers: no progress is reported
     * @return 0 when uploaded, TransferPrivateHelper.RET_FAILED otherwise
     */
    public int uploadAppRes(String appID, String fileID, String localPath, boolean replace, Ice.StringHolder remoteUrl, boolean notify) {
        Log.info(TAG, "uploadAppRes " + appID + " " + localPath);
        FileTransferPrx prx = (FileTransferPrx) CommunicatorManager.getInstance().getDataIceProxy("KK.FileTransfer.ID");
        if (prx == null) {
            return TransferPrivateHelper.RET_FAILED;
        }
        try {
            remoteUrl.value = upload(prx, appID, new File(localPath), null);
            return 0;
        } catch (IOException e) {
            Log.error(TAG, "upload of " + localPath + " failed", e);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "upload of " + localPath + " failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
        }
        return TransferPrivateHelper.RET_FAILED;
    }

    /** Around each chunk of an upload. */
    private interface UploadSteps {
        /** Before a chunk: false stops the upload. */
        boolean proceed();

        /** After a chunk: the bytes sent so far. */
        void sent(long offset);
    }

    /** Uploads a file in chunks as a new resource; its server uri, or null when steps stopped it. */
    private String upload(FileTransferPrx prx, String appId, File file, UploadSteps steps) throws IOException {
        String uri = "";
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[CHUNK_SIZE];
            long offset = 0;
            do {
                if (steps != null && !steps.proceed()) {
                    return null;
                }
                int n = Math.max(in.read(buf), 0);
                UploadResRequest req = new UploadResRequest();
                req.deviceID = DeviceManager.getInstance().getDeviceID();
                req.appId = appId;
                req.name = file.getName();
                req.uri = uri;
                req.offset = offset;
                req.data = Arrays.copyOf(buf, n);
                UploadResResponseHolder holder = new UploadResResponseHolder();
                prx.upload(req, holder);
                UploadResResponse resp = holder.value;
                if (resp.retCode != 0) {
                    throw new IOException("upload refused: " + resp.retCode);
                }
                uri = resp.uri;
                offset += n;
                if (steps != null) {
                    steps.sent(offset);
                }
            } while (offset < file.length());
        }
        return uri;
    }

    /** Uploads in chunks; a PAUSE stored for the task stops it between chunks, to start again from the beginning. */
    private void runFileTask(final FileTask task) {
        FileTaskInfo info = task.getTaskInfo();
        final String taskId = info.getTaskId();
        String uri = "";
        int ret = TransferPrivateHelper.RET_FAILED;
        final File file = new File(info.getLocalPath());
        FileTransferPrx prx = (FileTransferPrx) CommunicatorManager.getInstance().getDataIceProxy("KK.FileTransfer.ID");
        if (prx != null) {
            try {
                uri = upload(prx, info.getAppId(), file, new UploadSteps() {
                    @Override
                    public boolean proceed() {
                        return TransferDAO.getInstance().getUserAction(taskId) == FileTaskInfo.TranferUserAction.START;
                    }

                    @Override
                    public void sent(long offset) {
                        if (task.isCallbackFlag() && task.getCallBack() != null && file.length() > 0) {
                            task.getCallBack().onProgress(taskId, (int) (offset * 100 / file.length()));
                        }
                    }
                });
                if (uri == null) {
                    task.setExecuteFlag(false);
                    if (task.isCallbackFlag() && task.getCallBack() != null) {
                        task.getCallBack().onPause(taskId);
                    }
                    return;
                }
                ret = 0;
            } catch (IOException e) {
                Log.error(TAG, "upload of " + taskId + " failed", e);
            } catch (Ice.LocalException e) {
                Log.error(TAG, "upload of " + taskId + " failed", e);
                CommunicatorManager.getInstance().notifyCommToServerFailed();
            }
        }
        TransferDAO.getInstance().updateTaskState(taskId, ret == 0 ? TransferDAO.STATE_FINISH : TransferDAO.STATE_FAILED);
        fileTaskPool.removeFileTask(task);
        if (task.isCallbackFlag() && task.getCallBack() != null) {
            if (ret == 0) {
                task.getCallBack().onFinish(taskId, uri);
            } else {
                task.getCallBack().onFailed(taskId, ret, "upload failed");
            }
        }
    }

    private void runPkgTask(final PackageTask task) {
        final PackageTaskInfo info = task.getTaskInfo();
        int ret = download(info.getUri(), info.getSavePath(), new Progress() {
            @Override
            public void onProgress(int percent) {
                if (task.getCallBack() != null) {
                    task.getCallBack().onProgress(info.getTaskId(), percent);
                }
            }
        });
        TransferDAO.getInstance().updateTaskState(info.getTaskId(), ret == 0 ? TransferDAO.STATE_FINISH : TransferDAO.STATE_FAILED);
        pkgTaskPool.removeTask(task);
        if (task.getCallBack() != null) {
            if (ret == 0) {
                task.getCallBack().onFinish(info.getTaskId(), info.getSavePath());
            } else {
                task.getCallBack().onFailed(info.getTaskId(), ret, "package not downloaded");
            }
        }
    }

    /** Downloads a resource in chunks into savePath; 0 when saved, RET_FAILED otherwise (no file is left then). */
    private int download(String uri, String savePath, Progress progress) {
        FileTransferPrx prx = (FileTransferPrx) CommunicatorManager.getInstance().getDataIceProxy("KK.FileTransfer.ID");
        if (prx == null) {
            return TransferPrivateHelper.RET_FAILED;
        }
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        boolean saved = false;
        try (OutputStream out = new FileOutputStream(file)) {
            long offset = 0;
            long total;
            do {
                DownloadResRequest req = new DownloadResRequest();
                req.deviceID = DeviceManager.getInstance().getDeviceID();
                req.uri = uri;
                req.offset = offset;
                req.len = CHUNK_SIZE;
                DownloadResResponseHolder holder = new DownloadResResponseHolder();
                prx.download(req, holder);
                DownloadResResponse resp = holder.value;
                if (resp.retCode != 0) {
                    throw new IOException("download of " + uri + " refused: " + resp.retCode);
                }
                out.write(resp.data);
                offset += resp.data.length;
                total = resp.totalSize;
                if (progress != null) {
                    progress.onProgress(total == 0 ? 100 : (int) (offset * 100 / total));
                }
            } while (offset < total);
            saved = true;
        } catch (IOException e) {
            Log.error(TAG, "download failed", e);
        } catch (Ice.LocalException e) {
            Log.error(TAG, "download of " + uri + " failed", e);
            CommunicatorManager.getInstance().notifyCommToServerFailed();
        }
        if (!saved) {
            file.delete();
            return TransferPrivateHelper.RET_FAILED;
        }
        return 0;
    }
}
