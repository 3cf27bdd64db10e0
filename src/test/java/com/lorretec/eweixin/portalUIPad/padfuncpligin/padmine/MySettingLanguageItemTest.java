/*
 * Walks from the Me page through PadMe taps to a language pane, picks the entry that is not in
 * use, saves it and confirms the prompt. It then checks that the process ends with status 0 and
 * that LanguageManager holds English. AppHarness.exitStatus catches the exit call, so the JVM and
 * the test keep running.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorretec.eweixin.portal.language.LanguageManager;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#23: choosing English and saving it stores the language and ends the app for its restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MySettingLanguageItemTest {
    /**
     * There is one harness per test, and tearDown stops it so that no screens, services or server
     * carry over into the next test.
     */
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void savedLanguageIsStoredAndTheAppEnds() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadMe.tap(host, R.id.et_default);
        PadMe.tap(host, R.id.tv_left);
        PadMe.tap(host, R.id.ll_amount_layout);
        assertTrue(PadMe.find(host, R.id.sendMsg).isShown());
        assertFalse(PadMe.find(host, R.id.contactor_list).findViewById(R.id.checkBox).isShown());

        PadMe.tap(host, R.id.contactor_list);
        assertTrue(PadMe.find(host, R.id.checkBox).isShown());
        assertFalse(PadMe.find(host, R.id.callphoneStr).findViewById(R.id.sendMsg).isShown());
        PadMe.tap(host, R.id.pad_todo_click);
        assertTrue(host.texts(), host.texts().contains("切换语言需要重新启动应用，是否继续？"));
        // The click on the dialog's file_manager_my button must reach System.exit. exitStatus
        // returns the code it was given, or throws an AssertionError if the action returns without
        // exiting.
        int status = AppHarness.exitStatus(new Runnable() {
            @Override
            public void run() {
                host.find(R.id.file_manager_my).performClick();
                host.pump(300);
            }
        });
        assertEquals(0, status);
        // This is read after the exit was caught, so it shows the language the app set before it
        // tried to end.
        assertEquals(LanguageManager.Language.en, LanguageManager.getInstance().getCurrLanguage());
    }
}
