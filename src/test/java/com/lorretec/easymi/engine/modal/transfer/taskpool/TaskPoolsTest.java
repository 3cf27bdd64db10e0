/*
 * Robolectric tests of the transfer task pools, run against the harness's server on 127.0.0.1.
 * Each test starts the server with the harness device authorised and a connected WiFi network, and
 * login() points CommunicatorManager at it and logs zhangsan in. Pools made through idle() are
 * read by the test itself through getTaskWithRules, which shows their order, filters and duplicate
 * handling. TransferManager calls then run real uploads and downloads, and the test waits on
 * Recorder's latch. tearDown releases CommunicatorManager, then stops the harness.
 */
package com.lorretec.easymi.engine.modal.transfer.taskpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorretec.easymi.engine.Constants;
import com.lorretec.easymi.engine.interfaceLayer.TransferCallBack;
import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface.NetType;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.ClientPkgTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo.ExecuteTaskType;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo.TranferUserAction;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.PackageTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.user.User;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.transfer.TransferDAO;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.engine.modal.transfer.TransferThreadPool;
import com.lorretec.easymi.engine.modal.transfer.task.ClientPkgTask;
import com.lorretec.easymi.engine.modal.transfer.task.FileTask;
import com.lorretec.easymi.engine.modal.transfer.task.PackageTask;
import com.lorretec.easymi.engine.modal.user.UserManager;
import com.selnotix.kkplus.AppHarness;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The transfer queues' rules, through TransferManager (real transfers on the data link) and the pools themselves. */
@RunWith(RobolectricTestRunner.class)
public class TaskPoolsTest {
    private final AppHarness host = new AppHarness();

    /** Records a task's events; done counts down at its end. */
    private static class Recorder implements TransferCallBack {
        /**
         * Counts down on both finish and failure, so await returns either way; finished stays null
         * after a failure.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile, so a value written by a callback on another thread is seen by the test thread.
         */
        volatile String finished;
        /**
         * -1 until the first progress report.
         */
        volatile int lastProgress = -1;

        @Override
        public void onFinish(String taskId, String path) {
            finished = path;
            done.countDown();
        }

        @Override
        public void onFailed(String taskId, int errorCode, String errorMessage) {
            done.countDown();
        }

        @Override
        public void onProgress(String taskId, int percent) {
            lastProgress = percent;
        }

        @Override
        public void onPause(String taskId) {
        }

        @Override
        public void onStop(String taskId) {
        }

        String await() throws InterruptedException {
            // Fails the test after 10 seconds without an end; otherwise returns the finished path,
            // or null after a failure.
            assertTrue("task did not end", done.await(10, TimeUnit.SECONDS));
            return finished;
        }
    }

    @Before
    public void setUp() {
        // The server must know the harness device before login; every test starts on WiFi.
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        CommunicatorManager.getInstance().release();
        host.stop();
    }

    private void login() throws InterruptedException {
        // 0 means the address was accepted; the port is passed as text.
        assertEquals(0, CommunicatorManager.getInstance().setServerAddress("127.0.0.1", "" + AppHarness.PORT));
        User user = new User();
        user.setUserName("zhangsan");
        user.setPassWord("123456");
        // Starts at -99, so a login that never called back cannot pass as 0.
        final int[] ret = {-99};
        final CountDownLatch done = new CountDownLatch(1);
        // loginOnline answers through the callback, so the latch makes the test wait for the
        // result code.
        UserManager.getInstance().loginOnline(user, (retCode, obj) -> {
            ret[0] = retCode;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, ret[0]);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the given network type the active, connected one for ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** A pool whose transfer threads are not started: the test takes the tasks. */
    private static <T extends BaseTaskPool> T idle(T pool) {
        // The TransferThreadPool is built for the pool with a count of 0 and then dropped; the
        // pool itself is returned, so the call can wrap a constructor.
        new TransferThreadPool("test", pool, 0, null);
        return pool;
    }

    @Test
    public void clientPackageDownloadsOnceJoinsCallbacksAndThenAnswersAtOnce() throws Exception {
        // 150 KB of random bytes; the fixed seed makes each run the same.
        byte[] apk = new byte[150 * 1024];
        new Random(3).nextBytes(apk);
        // Published as version 81, the name the download asks for.
        host.server.publishClientVersion("v8.1.0", "8.1.0", 81, apk);
        login();

        Recorder first = new Recorder();
        TransferManager.getInstance().downloadClientPkg("81", first);
        String path = first.await();
        // The package is saved as PKG_DIR plus the version and .apk.
        assertEquals(Constants.PKG_DIR + "81.apk", path);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        // The final progress report is 100.
        assertEquals(100, first.lastProgress);

        Recorder again = new Recorder();
        TransferManager.getInstance().downloadClientPkg("81", again);
        // Already downloaded, the second request finishes inside the call, so finished is set
        // without await.
        assertEquals("answered in the call", path, again.finished);

        // A second add while the task runs joins it: both callbacks hear the end.
        ClientPkgTaskPool pool = idle(new ClientPkgTaskPool(host.app));
        ClientPkgTaskInfo info = new ClientPkgTaskInfo("90", "90");
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        assertEquals(AddTaskResult.SUCCESS, pool.addTask(new ClientPkgTask(info, a)));
        // The first add is handed out, and the second request gets nothing because the task is
        // taken.
        ClientPkgTask running = (ClientPkgTask) pool.getTaskWithRules();
        assertNull("handed out once", pool.getTaskWithRules());
        // The same info added while the task runs returns TASK_EXIST and adds b to the running
        // task's callbacks instead of queueing a second download.
        assertEquals(AddTaskResult.TASK_EXIST, pool.addTask(new ClientPkgTask(info, b)));
        assertEquals(2, running.getCallBacks().size());
        assertTrue(running.getCallBacks().contains(a) && running.getCallBacks().contains(b));
    }

    @Test
    public void fileTasksRunOnlyOnlineAndPauseByAppOrAll() throws Exception {
        File local = new File(host.app.getFilesDir(), "photo.jpg");
        byte[] bytes = new byte[100 * 1024];
        new Random(5).nextBytes(bytes);
        Files.write(local.toPath(), bytes);

        FileTaskPool pool = idle(new FileTaskPool());
        // normal and important belong to app1, other to app2; all three point at the same local
        // file.
        FileTask normal = new FileTask(new FileTaskInfo("n", "app1", local.getPath(), ExecuteTaskType.NORMAL), null);
        FileTask important = new FileTask(new FileTaskInfo("i", "app1", local.getPath(), ExecuteTaskType.IMPORTANT), null);
        FileTask other = new FileTask(new FileTaskInfo("o", "app2", local.getPath(), ExecuteTaskType.NORMAL), null);
        pool.addTask(normal);
        // Before login the pool hands out nothing, even with a task queued.
        assertNull("nobody is logged in", pool.getTaskWithRules());
        login();
        // The task rows live in the user's DB: add them as that user.
        pool = idle(new FileTaskPool());
        pool.addTask(normal);
        pool.addTask(important);
        pool.addTask(other);

        // Pausing app1 holds back its normal task, records PAUSE for it in TransferDAO, and still
        // lets app1's important task through, ahead of app2's.
        pool.pauseFileTaskByAppID("app1");
        assertEquals(TranferUserAction.PAUSE, TransferDAO.getInstance().getUserAction("n"));
        assertSame(important, pool.getTaskWithRules());
        assertSame(other, pool.getTaskWithRules());
        assertNull(pool.getTaskWithRules());

        important.setExecuteFlag(false);
        pool.pauseAllFileTask();
        // After pauseAllFileTask nothing is handed out.
        assertNull(pool.getTaskWithRules());
        Recorder resumed = new Recorder();
        // Re-adding a paused task's info returns TASK_EXIST, resumes that task and gives it the
        // new callback.
        assertEquals(AddTaskResult.TASK_EXIST, pool.addTask(new FileTask(normal.getTaskInfo(), resumed)));
        assertSame(normal, pool.getTaskWithRules());
        assertSame(resumed, normal.getCallBack());

        // Through TransferManager: the upload reaches the server, and its uri downloads the same bytes.
        Recorder upload = new Recorder();
        // The type is passed as the enum's ordinal plus one.
        TransferManager.getInstance().uploadAppRes("app1", "u1", local.getPath(), ExecuteTaskType.NORMAL.ordinal() + 1, upload);
        // The upload's finished value is the resource uri on the server.
        String uri = upload.await();
        File back = new File(host.app.getFilesDir(), "back.jpg");
        // With the last argument true, the download completes within the call and returns 0.
        assertEquals(0, TransferManager.getInstance().downloadAppRes("app1", uri, back.getPath(), true));
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        // An unknown resource returns -210 and leaves no partial file behind.
        assertEquals(-210, TransferManager.getInstance().downloadAppRes("app1", "res://none", back.getPath(), true));
        assertTrue("no partial file", !back.exists());
    }

    @Test
    public void packageTasksServeCompulsoryFirstAndOffWifiOnlyThoseForAnyNetwork() throws Exception {
        login();
        PkgTaskPool pool = idle(new PkgTaskPool(host.app));
        // b differs from the others only by 1 instead of 2 in the third argument; the test name
        // calls it compulsory.
        PackageTask any = new PackageTask(new PackageTaskInfo("a", "1", 2, NetType.ALL, "res://1", "a"), null);
        PackageTask compulsory = new PackageTask(new PackageTaskInfo("b", "1", 1, NetType.WIFI, "res://2", "b"), null);
        PackageTask wifiOnly = new PackageTask(new PackageTaskInfo("c", "1", 2, NetType.WIFI, "res://3", "c"), null);
        pool.addTask(any);
        pool.addTask(compulsory);
        pool.addTask(wifiOnly);
        // b is served first, though it was added second; a and c then follow in the order they
        // were added, since both are allowed on WiFi.
        assertSame(compulsory, pool.getTaskWithRules());
        assertSame(any, pool.getTaskWithRules());
        assertSame(wifiOnly, pool.getTaskWithRules());

        pool = idle(new PkgTaskPool(host.app));
        // A fresh pool on the mobile network.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        pool.addTask(wifiOnly = new PackageTask(new PackageTaskInfo("c", "1", 2, NetType.WIFI, "res://3", "c"), null));
        pool.addTask(any = new PackageTask(new PackageTaskInfo("a", "1", 2, NetType.ALL, "res://1", "a"), null));
        // a is served though it was added after c, because c is held back off WiFi.
        assertSame(any, pool.getTaskWithRules());
        assertNull("WiFi only", pool.getTaskWithRules());
        // Re-adding id c with NetType.ALL updates the queued task, so the same object is then
        // served.
        pool.addTask(new PackageTask(new PackageTaskInfo("c", "1", 2, NetType.ALL, "res://3", "c"), null));
        assertSame("allowed on any network now", wifiOnly, pool.getTaskWithRules());

        // Through TransferManager: the package downloads on the mobile network.
        byte[] zip = new byte[70 * 1024];
        new Random(7).nextBytes(zip);
        String uri = host.server.putResource("app.zip", zip);
        File save = new File(host.app.getFilesDir(), "apps/d.zip");
        Recorder done = new Recorder();
        // The network is still mobile, so this download relies on NetType.ALL.
        TransferManager.getInstance().downloadAppPkg(new PackageTaskInfo("d", "2", 2, NetType.ALL, uri, save.getPath()), done);
        // On finish the package is reported at its save path, with the server's bytes.
        assertEquals(save.getPath(), done.await());
        assertArrayEquals(zip, Files.readAllBytes(save.toPath()));
    }
}
