/*
 * Drives the signature pads through a light-app page's image.getSignImage call and checks the JSON
 * answer the page receives. Each test opens the page in a WasPage bound to the shared AppHarness
 * and calls the plugin with a callback id. It then waits for the pad activity, draws one stroke
 * with stroke(), presses the pad's save control and reads the answer under the same id. The second
 * test sets a pen-tablet model, so SignatureErEnActivity opens instead and adds its stroke to an
 * earlier raw stroke file. tearDown stops the harness after each test.
 */
package com.lorretec.eweixin.portalUI.utils.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorretec.common.util.AndroidUtil;
import com.lorretec.easymi.was.plugin.FilePathParser;
import com.lorretec.easymi.was.webruntime.WasPage;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The signature pads from a light app's page: image.getSignImage, writing, save, and the picture the page gets. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {
    /**
     * The script passes penSize '3', penColor 'red' and the ok and fail callbacks; the tests reach
     * the plugin through page.call rather than through the button.
     */
    private static final String PAGE = "<html><body><script>"
            + "function sign(){image.getSignImage({penSize:'3',penColor:'red'},ok,fail);}"
            + "</script><button onclick='sign()'>Sign</button></body></html>";

    private final AppHarness host = new AppHarness();
    /**
     * The page is built on the same host, so an activity the page's call starts is seen by
     * host.waitFor, and host.stop in tearDown ends both.
     */
    private final WasPage page = new WasPage(host);

    @After
    public void tearDown() {
        host.stop();
    }

    /** A finger stroke across the view, from (x, y) by (dx, dy). */
    private static void stroke(View view, float x, float y, float dx, float dy) {
        // All three events share down time t, and their event times step by 10 ms; the move lands
        // halfway, so a stroke from (40, 40) by (120, 90) touches (40, 40), (100, 85) and (160,
        // 130).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void aHandWrittenCharacterIsSavedAsAPictureThePageCanFindByItsPath() throws Exception {
        // "s1" is the callback id; page.answer("s1") later fetches the result for this call.
        page.open("签字", PAGE).call("getSignImage", "{\"penSize\":\"3\",\"penColor\":\"red\"}", "s1");
        SignatureActivity pad = host.waitFor(SignatureActivity.class);
        // For pen size "3" the test expects the preset radio button linear_info2 to start checked.
        assertTrue(((android.widget.RadioButton) pad.findViewById(R.id.linear_info2)).isChecked());
        stroke(pad.findViewById(R.id.signature_view), 40, 40, 120, 90);
        // The 1500 ms pump lets delayed handling of the stroke finish before the showview's
        // bitmaps are counted; one stroke must give exactly one bitmap.
        host.pump(1500);
        assertEquals(1, ((ShowPanelView) pad.findViewById(R.id.showview)).bitmaps.size());
        pad.findViewById(R.id.public_number_icon).performClick();

        JSONObject answer = page.answer("s1");
        // answer.toString() is the failure message, so a non-zero code prints the whole answer.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        File picture = new File(data.getString("picUri").substring("file://".length()));
        assertTrue(picture.getName().endsWith(".png") && picture.length() > 0);
        // picPath must resolve through FilePathParser.createFullPath for app id "1001" to the same
        // file that picUri names.
        assertEquals(picture.getPath(), FilePathParser.createFullPath("1001", data.getString("picPath")));
    }

    @Test
    public void onAPenTabletTheStrokesAreAddedToTheEarlierOnesAndSavedWithThePicture() throws Exception {
        // The Build model is changed before the call; with this model the plugin opens
        // SignatureErEnActivity, as waitFor below expects.
        ShadowBuild.setModel("EBEN T10");
        page.open("签字", PAGE);
        File earlier = new File(AndroidUtil.getSdcardRootPath() + "sign/earlier.data");
        earlier.getParentFile().mkdirs();
        // One line is one earlier stroke, in the format the final assertion reads: colour, then
        // width, then the points.
        Files.write(earlier.toPath(), "-16777216 6.0 10.0,10.0 60.0,30.0\n".getBytes(StandardCharsets.UTF_8));
        page.call("getSignImage", "{\"penSize\":\"1\",\"penColor\":\"blue\",\"rawFilePath\":\"sdcard://sign/earlier.data\"}", "s2");
        SignatureErEnActivity pad = host.waitFor(SignatureErEnActivity.class);
        stroke(pad.findViewById(R.id.layout_index_setting), 80, 80, 100, 50);
        pad.findViewById(R.id.pad_more_btn).performClick();

        JSONObject answer = page.answer("s2");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File picture = new File(pictures, data.getString("picPath").substring("sdcard://Pictures/".length()));
        assertTrue(picture.getName().endsWith(".png") && picture.length() > 0);
        File raw = new File(FilePathParser.createFullPath("1001", data.getString("rawFilePath")));
        String[] strokes = new String(Files.readAllBytes(raw.toPath()), StandardCharsets.UTF_8).split("\n");
        // Two lines, the earlier stroke and the new one, show that the pad appended to the file
        // rather than replacing it.
        assertEquals(2, strokes.length);
        // The new stroke in the asked-for pen: blue, the thin preset.
        assertTrue(strokes[1], strokes[1].startsWith(android.graphics.Color.BLUE + " 3.0 "));
    }
}
