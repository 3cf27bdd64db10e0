/*
 * Checks the common settings pane reached from the Me page's settings tab: it shows the language,
 * text size and clear-space rows, and each opens its pane. symbol_row_one_7 acts as the back
 * control inside these panes. The clear-space pane reports the size of the chat files under
 * Constants.ROOTDIR plus "messageRes", and its button deletes them. The test ends back at the
 * settings list.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorretec.easymi.Constants;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#22: the common settings pane: language, text size and clear space, each opening its pane. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MySettingCommonItemTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void rowsOpenTheirPanesAndClearSpaceDeletesTheChatFiles() throws Exception {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadMe.tap(host, R.id.et_default);
        PadMe.tap(host, R.id.tv_left);
        assertEquals("多语言", ((TextView) PadMe.find(host, R.id.rootLayout)).getText().toString());
        assertEquals("字体大小", ((TextView) PadMe.find(host, R.id.text_size_name)).getText().toString());
        assertEquals("清理空间", ((TextView) PadMe.find(host, R.id.tv_address)).getText().toString());

        // Language pane: its list shows, and going back removes it.
        PadMe.tap(host, R.id.ll_amount_layout);
        assertTrue(PadMe.find(host, R.id.contactor_list).isShown());
        PadMe.tap(host, R.id.symbol_row_one_7);
        assertTrue(PadMe.find(host, R.id.contactor_list) == null);
        // Text size pane, then back.
        PadMe.tap(host, R.id.imageview_success);
        assertTrue(PadMe.find(host, R.id.sslErrorHint).isShown());
        PadMe.tap(host, R.id.symbol_row_one_7);

        File pictures = new File(Constants.ROOTDIR + "messageRes/1");
        pictures.mkdirs();
        // A 1 MiB file is written into the chat resource folder so the size has a known value.
        Files.write(new File(pictures, "a.png").toPath(), new byte[1024 * 1024]);
        PadMe.tap(host, R.id.et_password);
        // 1024 * 1024 bytes appear as "1.00 MB", with two decimals.
        assertEquals("图片和语音共占用：1.00 MB", ((TextView) PadMe.find(host, R.id.pad_clear_size)).getText().toString());
        PadMe.tap(host, R.id.pad_clear_button);
        assertEquals("图片和语音共占用：0.00 MB", ((TextView) PadMe.find(host, R.id.pad_clear_size)).getText().toString());
        // Clearing removes the folder itself, not just the file in it.
        assertFalse(pictures.exists());
        // Back to the common pane, then to the settings list.
        PadMe.tap(host, R.id.symbol_row_one_7);
        PadMe.tap(host, R.id.symbol_row_one_7);
        assertTrue(PadMe.find(host, R.id.tv_group_member_num).isShown());
        assertTrue(PadMe.find(host, R.id.et_password) == null);
    }
}
