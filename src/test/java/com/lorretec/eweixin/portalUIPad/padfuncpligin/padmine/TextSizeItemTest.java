/*
 * Opens the text size slider from the settings, sets it to points between its stops, and checks
 * where it settles and the font style SettingModule stores. It then reopens the slider to see that
 * it starts at the stored stop.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.lorretec.easymi.portal.setting.SettingModule;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#24: the three-stop text size slider stores the font style it snaps to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TextSizeItemTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Taps the row that opens the slider and returns the slider; the caller must already be on the
     * pane that holds imageview_success.
     */
    private SeekBar openSlider() {
        PadMe.tap(host, R.id.imageview_success);
        return (SeekBar) PadMe.find(host, R.id.sslErrorHint);
    }

    @Test
    public void sliderSnapsToAStopAndStoresItsStyle() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadMe.tap(host, R.id.et_default);
        PadMe.tap(host, R.id.tv_left);
        SeekBar seek = openSlider();
        assertEquals(0, seek.getProgress());

        // In the cases traced here, 160 settles at 200 with style 2, 60 at 100 with style 1, and
        // 30 at 0 with style 0. Each value went to the closest of the stops 0, 100 and 200.
        seek.setProgress(160);
        // The pump lets any work the app posts run before the progress is read back.
        host.pump(100);
        assertEquals(200, seek.getProgress());
        assertEquals(2, SettingModule.getInstance().getFontStyle());
        seek.setProgress(60);
        host.pump(100);
        assertEquals(100, seek.getProgress());
        assertEquals(1, SettingModule.getInstance().getFontStyle());

        // Opened again, the slider stands at the stored stop; moving it back to the start stores 0.
        PadMe.tap(host, R.id.symbol_row_one_7);
        seek = openSlider();
        assertEquals(100, seek.getProgress());
        seek.setProgress(30);
        host.pump(100);
        assertEquals(0, seek.getProgress());
        assertEquals(0, SettingModule.getInstance().getFontStyle());
    }
}
