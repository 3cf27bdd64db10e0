/*
 * Checks that text already on screen on the pad Me page is resized when the text size setting
 * changes. It opens the page in a pad layout, checks that a tab and a row start at 18 sp, goes
 * through the settings to the text size seek bar, sets it to 200, and checks that both views and
 * the size info text read 23 sp.
 */
package com.lorretec.eweixin.commonUI.containerframework;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine.PadMe;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CR#9: items already shown re-size their texts when the text size changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class BaseItemTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void shownItemsFollowATextSizeChange() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadMe.tap(host, R.id.et_default);
        TextView tab = (TextView) PadMe.find(host, R.id.et_default);
        TextView row = (TextView) PadMe.find(host, R.id.layout_fuction);
        // getTextSize answers in pixels, so sp values are multiplied by scaledDensity before
        // comparing.
        float density = host.app.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18 * density, tab.getTextSize(), 0.01);
        assertEquals(18 * density, row.getTextSize(), 0.01);

        PadMe.tap(host, R.id.tv_left);
        PadMe.tap(host, R.id.imageview_success);
        ((SeekBar) PadMe.find(host, R.id.sslErrorHint)).setProgress(200);
        // Gives the change time to reach items that are already shown.
        host.pump(100);
        // 18 sp at the extra large style is 18 * 1.3, rounded.
        assertEquals(23 * density, tab.getTextSize(), 0.01);
        assertEquals(23 * density, row.getTextSize(), 0.01);
        // The size info text on the settings page follows the new size too.
        assertEquals(23 * density, ((TextView) PadMe.find(host, R.id.text_size_info1)).getTextSize(), 0.01);
    }
}
