/*
 * Walks the pad settings list from the Me page. It checks the row texts, the version label and a
 * hidden badge, then opens one row's pane and fires its feedback row to get a mailto intent meant
 * for another app. Finally it closes the pane and logs out back to the login form.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorretec.eweixin.portalUIPad.login.PadLoginActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#21: the pad settings list, its panes, and logging out back to the login form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class SettingContainerTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void settingsListOpensItsPanesAndLogoutReturnsToTheLoginForm() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadMe.tap(host, R.id.et_default);
        // texts() is read once after the tap and used as the failure message, so a missing row
        // prints everything that was on screen.
        String texts = host.texts();
        for (String row : new String[] {"新消息通知", "通用", "密码锁", "帮助与反馈", "关于", "退出登录"}) {
            assertTrue(texts, texts.contains(row));
        }
        assertEquals("v8.0.0.0", ((TextView) PadMe.find(host, R.id.buttons02_search)).getText().toString());
        // findViewById on the tv_forget_pswd view limits the search to its own buttons04 child.
        assertFalse("no update badge without a newer version", PadMe.find(host, R.id.tv_forget_pswd).findViewById(R.id.buttons04).isShown());

        // A row's pane lies over the list; its back closes it.
        PadMe.tap(host, R.id.tv_amount_for_show);
        assertTrue(PadMe.find(host, R.id.pad_feedback_row).isShown());
        PadMe.tap(host, R.id.pad_feedback_row);
        // An intent with no component goes into host.external instead of opening a screen, so the
        // last entry is the one the feedback tap sent.
        android.content.Intent mail = host.external.get(host.external.size() - 1);
        assertEquals(android.content.Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        PadMe.tap(host, R.id.symbol_row_one_7);
        // PadMe.find skips views that are not shown, so null means the pane has closed or is
        // hidden.
        assertTrue(PadMe.find(host, R.id.pad_feedback_row) == null);

        PadMe.tap(host, R.id.tv_group_member_num);
        // The logout entry is matched by its shown text. findText returns a bare view, so the
        // click is pumped by hand on the next line.
        host.findText("退出登录").performClick();
        host.pump(100);
        // waitFor pumps for up to 10 s until the login screen is on top.
        assertNotNull(host.waitFor(PadLoginActivity.class));
        assertTrue(host.waitForView(R.id.layout_file).isShown());
    }
}
