/*
 * Robolectric tests of the language screen: the first saves English, confirms the restart, starts
 * the app again to see English titles, then does the same back to Chinese; the second stops the
 * server before saving and checks the language is kept. The choice is read from which tick shows,
 * and the saved value from the harness server's language store for user 1001. saveAndRestart wraps
 * the save, the restart tip and the process exit the screen ends with.
 */
package com.lorretec.eweixin.portalUI.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.lorretec.eweixin.portal.language.LanguageManager;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySettingLanguageTest {
    /**
     * User id under which the server stores the chosen language.
     */
    private static final int ZHANGSAN = 1001;
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void englishAndBackAreSavedAndShowAfterTheRestart() {
        host.startServer();
        SettingsRoute.openGeneral(host);
        // ll_amount_layout on the general screen opens MySettingLanguage; sendMsg is the tick
        // shown while Chinese is chosen, checkBox the one for English.
        host.click(R.id.ll_amount_layout);
        assertNotNull(host.waitFor(MySettingLanguage.class));
        assertTrue(host.find(R.id.sendMsg).isShown());

        // Save with the stored language still ticked does nothing.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        host.click(R.id.pad_todo_click);
        // The same dialog is still the latest, so no restart prompt opened, and the server still
        // holds no language for the user.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(host.server.languages().language(ZHANGSAN));

        // contactor_list picks English, moving the tick from sendMsg to checkBox.
        host.click(R.id.contactor_list);
        assertTrue(host.find(R.id.checkBox).isShown());
        assertFalse(host.find(R.id.sendMsg).isShown());
        saveAndRestart("切换语言需要重新启动应用，是否继续？");
        // The server now holds "en", and a toast asks for the restart.
        assertEquals("en", host.server.languages().language(ZHANGSAN));
        assertEquals("语言已设置，请重新启动应用", ShadowToast.getTextOfLatestToast());

        // Stopping and starting the harness makes the restart; the title then reads in English and
        // English is still ticked.
        host.stop();
        host.startServer();
        SettingsRoute.openGeneral(host);
        assertEquals("General", ((TextView) host.find(R.id.title)).getText().toString());
        host.click(R.id.ll_amount_layout);
        assertNotNull(host.waitFor(MySettingLanguage.class));
        assertTrue(host.find(R.id.checkBox).isShown());
        // callphoneStr picks Chinese; the restart tip now comes in English, the running language.
        host.click(R.id.callphoneStr);
        saveAndRestart("The app must restart to change the language. Continue?");
        assertEquals("zh_cn", host.server.languages().language(ZHANGSAN));

        host.stop();
        host.startServer();
        SettingsRoute.openGeneral(host);
        assertEquals("通用", ((TextView) host.find(R.id.title)).getText().toString());
    }

    @Test
    public void unreachableServerKeepsTheLanguageAndSaysSo() {
        host.startServer();
        SettingsRoute.openGeneral(host);
        host.click(R.id.ll_amount_layout).waitFor(MySettingLanguage.class);
        host.click(R.id.contactor_list);
        // The server goes down after English is picked, so the save fails once confirmed.
        host.server.stop();
        host.click(R.id.pad_todo_click);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(200);

        // The failure toast carries retCode -1, the language stays zh_cn and the tick returns to
        // Chinese.
        assertEquals("语言设置失败 retCode : -1", ShadowToast.getTextOfLatestToast());
        assertEquals(LanguageManager.Language.zh_cn, LanguageManager.getInstance().getCurrLanguage());
        assertTrue(host.find(R.id.sendMsg).isShown());
        assertFalse(host.find(R.id.checkBox).isShown());
    }

    /** Confirms the restart tip; the screen then ends the process, which the host turns into an exception. */
    private void saveAndRestart(String tip) {
        // Saving a changed choice opens the restart tip, whose text follows the running language.
        host.click(R.id.pad_todo_click);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tip, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // exitStatus runs the block and returns the code the process ended with, here 0; the 500
        // ms pump gives the screen time to reach the exit.
        assertEquals(0, AppHarness.exitStatus(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.pump(500);
        }));
        // After the exit no activity is left on top.
        assertNull(host.top());
    }
}
