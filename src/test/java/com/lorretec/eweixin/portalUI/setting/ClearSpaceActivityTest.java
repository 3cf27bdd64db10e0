/*
 * Robolectric tests for the storage screen reached from the general settings: they fill the
 * message resource folder with files of set sizes, then check the combined picture-and-voice tip,
 * the pie chart's tap toasts and the clear action. Each test starts the harness server and logs in
 * through SettingsRoute before creating files, and tearDown stops the harness so the next test
 * starts fresh.
 */
package com.lorretec.eweixin.portalUI.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretec.easymi.Constants;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.File;
import java.io.RandomAccessFile;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClearSpaceActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsPicturesAndVoiceInThePieAndClearsThem() throws Exception {
        host.startServer();
        SettingsRoute.openGeneral(host);
        // Every file goes under ROOTDIR + messageRes in numbered subfolders, where the storage
        // screen finds it.
        File messageRes = new File(Constants.ROOTDIR + "messageRes");
        file(new File(messageRes, "1001/a.png"), 768 * 1024);
        file(new File(messageRes, "1001/b/c.png"), 256 * 1024);
        file(new File(messageRes, "1002/d.amr"), 512 * 1024);
        // Pictures are 768 + 256 = 1024 KiB (1.0 MB) and voice 512 KiB (0.5 MB), 1.5 MB together;
        // the 4 MiB .txt file is left out of the total, and c.png sits one folder deeper, so the
        // scan goes into nested folders.
        file(new File(messageRes, "1002/e.txt"), 4096 * 1024);
        host.click(R.id.et_password);
        // Clicking et_password on the general screen opens StorageManageActivity.
        assertNotNull(host.waitFor(StorageManageActivity.class));
        assertEquals("图片和语音共占用：1.5 MB", ((TextView) host.find(R.id.tv_cleartip)).getText().toString());

        // Pictures take 2/3 of the pie from 9 o'clock clockwise, voice the rest: above the centre
        // is pictures, below it voice. The legend row (45 px) is under the pie.
        GraphicalView pie = (GraphicalView) ((android.view.ViewGroup) host.find(R.id.emoticon_wall)).getChildAt(0);
        float cx = pie.getWidth() / 2f;
        // The legend's 45 px come off the height before halving, so (cx, cy) is the pie's centre,
        // not the view's.
        float cy = (pie.getHeight() - 45) / 2f;
        // An eighth of the shorter side keeps each tap well inside the pie, just above or below
        // the centre.
        float step = Math.min(pie.getWidth(), pie.getHeight()) / 8f;
        tap(pie, cx, cy - step);
        // 1.0 of 1.5 MB is 66.7%, shown rounded as 67%; voice's 0.5 MB gives 33%.
        assertEquals("图片：1.0 MB，占 67%", ShadowToast.getTextOfLatestToast());
        tap(pie, cx, cy + step);
        assertEquals("语音：0.5 MB，占 33%", ShadowToast.getTextOfLatestToast());

        // xlistview_header_arrow asks for confirmation first; the pump lets the deletion and its
        // toast run.
        host.click(R.id.xlistview_header_arrow);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(100);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        // Clearing removes the whole messageRes folder, the .txt file included, resets the tip to
        // 0.0 MB and hides the button.
        assertFalse(messageRes.exists());
        assertEquals("图片和语音共占用：0.0 MB", ((TextView) host.find(R.id.tv_cleartip)).getText().toString());
        assertFalse(host.find(R.id.xlistview_header_arrow).isShown());
    }

    @Test
    public void picturesAbove2GiBAreCountedInFull() throws Exception {
        host.startServer();
        SettingsRoute.openGeneral(host);
        // A sparse file: its length counts, no disk is used.
        try (RandomAccessFile big = new RandomAccessFile(file(new File(Constants.ROOTDIR + "messageRes/1001/big.png"), 0), "rw")) {
            // 3L << 30 bytes is 3 GiB, more than an int can hold; at 1024 × 1024 bytes a MB the
            // tip reads 3 × 1024 = 3072.0 MB.
            big.setLength(3L << 30);
        }
        host.click(R.id.et_password).waitFor(StorageManageActivity.class);
        assertEquals("图片和语音共占用：3072.0 MB", ((TextView) host.find(R.id.tv_cleartip)).getText().toString());
    }

    /**
     * Creates the parent folders and a file of exactly size bytes, zero-filled by setLength, and
     * returns it so callers can reopen it; an existing file is cut or extended to that size.
     */
    private static File file(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private void tap(View view, float x, float y) {
        // Down and up share one point and down time, 50 ms apart, so the view sees a tap, not a
        // drag; the pump then lets the resulting toast post.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.pump(100);
    }
}
