/*
 * Drives the pad language pane to the two-button restart dialog. Saving the language already in
 * use opens no dialog; saving another one opens it with its prompt and two button labels. The test
 * then checks that Back leaves the dialog open, and that its cancel button closes it, restores the
 * pane's first marks and keeps zh_cn.
 */
package com.lorretec.eweixin.portalUIPad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretec.eweixin.portal.language.LanguageManager;
import com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine.PadMe;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#15: the two-button dialog, as the language pane asks before a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadNormalDoubleDialogTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void dialogIgnoresBackAndItsCancelButtonKeepsTheLanguage() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadMe.tap(host, R.id.et_default);
        PadMe.tap(host, R.id.tv_left);
        PadMe.tap(host, R.id.ll_amount_layout);
        // Saving the language already in use asks nothing.
        PadMe.tap(host, R.id.pad_todo_click);
        // file_manager_my is the dialog's confirm button, and null means no dialog window is
        // shown.
        assertNull(host.find(R.id.file_manager_my));

        PadMe.tap(host, R.id.contactor_list);
        PadMe.tap(host, R.id.pad_todo_click);
        assertEquals("切换语言需要重新启动应用，是否继续？", ((TextView) host.find(R.id.bind)).getText().toString());
        assertEquals("取消", ((TextView) host.find(R.id.no_app_icon)).getText().toString());
        assertEquals("确定", ((TextView) host.find(R.id.file_manager_my)).getText().toString());

        List<View> windows = host.windows();
        // The last window is the topmost one, the dialog, and the key goes straight to its view as
        // a down event followed by an up event.
        View dialog = windows.get(windows.size() - 1);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.pump(100);
        assertTrue("Back does not close it", host.find(R.id.bind) != null && host.find(R.id.bind).isShown());

        // host.click pumps 100 ms after the click, so the dialog has closed before the checks.
        host.click(R.id.no_app_icon);
        assertNull(host.find(R.id.bind));
        assertTrue(PadMe.find(host, R.id.sendMsg).isShown());
        assertFalse(PadMe.find(host, R.id.contactor_list).findViewById(R.id.checkBox).isShown());
        // The language stays zh_cn, so cancelling saved nothing.
        assertEquals(LanguageManager.Language.zh_cn, LanguageManager.getInstance().getCurrLanguage());
    }
}
