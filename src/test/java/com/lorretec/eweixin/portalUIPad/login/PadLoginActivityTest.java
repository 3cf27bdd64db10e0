/*
 * Runs the pad login flow end to end against the harness server in a landscape tablet
 * configuration. startToLoginForm authorises the device, launches the app, passes the guide and
 * waits for the account field; login types the account and password and presses the login button.
 * The tests cover a successful login, empty fields, a wrong password, a stopped server, a
 * remembered account with no server, an unauthorised device, server-pushed kick and licence
 * expiry, a bound user, device lock and the custom keyboard. Two tests stop the first harness and
 * start a second one to check what persists into the next start.
 */
package com.lorretec.eweixin.portalUIPad.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorretec.eweixin.portalUI.system.LockHintActivity;
import com.lorretec.eweixin.portalUIPad.main.PadKKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import KK.EUserPushState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadLoginActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** From the launcher to the login form of an authorised device. */
    private void startToLoginForm() {
        // The device must be authorised before launch; without that the app goes to the server
        // settings, as the unauthorised-device test shows.
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.launch().waitFor(PadLoginActivity.class);
        host.readGuide().waitForView(R.id.layout_file);
        // The 600 ms pump lets the form finish setting up before any typing.
        host.pump(600);
    }

    private void login(String name, String password) {
        // Fields as these tests use them: layout_file takes the account, language_space the
        // password, and setting_smallIcon is the login button.
        host.type(R.id.layout_file, name).type(R.id.language_space, password).click(R.id.setting_smallIcon);
    }

    @Test
    public void userLogsInToTheMainScreen() {
        startToLoginForm();
        login("zhangsan", "123456");
        assertNotNull(host.waitFor(PadKKMainActivity.class));
        assertTrue(host.texts(), host.texts().contains("Zhang San (zhangsan)"));
    }

    @Test
    public void emptyAccountOrPasswordGetsTheHint() {
        startToLoginForm();
        host.type(R.id.layout_file, "zhangsan");
        // With only the account typed the login button is disabled, yet the click that follows is
        // still expected to bring up the empty-field hint.
        assertTrue(!host.find(R.id.setting_smallIcon).isEnabled());
        host.click(R.id.setting_smallIcon);
        assertTrue(host.texts(), host.texts().contains("用户名或密码不能为空"));
    }

    @Test
    public void wrongPasswordShowsTheServersReason() {
        startToLoginForm();
        login("zhangsan", "bad");
        host.pump(500);
        assertTrue(host.texts(), host.texts().contains("登录失败") && host.texts().contains("密码错误"));
        assertNull(host.top(PadKKMainActivity.class));
        // After a failed login the password field is cleared.
        assertEquals("", ((EditText) host.find(R.id.language_space)).getText().toString());
    }

    @Test
    public void loginWithoutServerEndsInTheOfflineFailure() {
        startToLoginForm();
        // The server is stopped and pumped before the login, so the app finds it unreachable.
        host.server.stop();
        host.pump(200);
        login("lisi", "654321");
        host.pump(500);
        assertTrue(host.texts(), host.texts().contains("登录失败") && host.texts().contains("无法连接服务器"));
        assertNull(host.top(PadKKMainActivity.class));
    }

    @Test
    public void nextStartOffersTheRememberedAccountAndLogsInOfflineWithoutServer() {
        startToLoginForm();
        login("zhangsan", "123456");
        host.waitFor(PadKKMainActivity.class);
        // The first harness is stopped; the second launches without starting a server, so its
        // login must succeed offline using what the first run stored.
        host.stop();

        AppHarness next = new AppHarness();
        try {
            next.launch().waitFor(PadLoginActivity.class);
            next.waitForView(R.id.layout_file);
            // user_select opens the list of remembered accounts, and rl_pay_type picks the entry
            // that fills in "zhangsan".
            next.click(R.id.user_select).pump(100);
            next.find(R.id.rl_pay_type).performClick();
            assertEquals("zhangsan", ((EditText) next.find(R.id.layout_file)).getText().toString());
            next.type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
            assertNotNull(next.waitFor(PadKKMainActivity.class));
        } finally {
            next.stop();
        }
    }

    @Test
    public void unauthorisedDeviceGoesToServerSettingsThenToTheLoginForm() {
        host.startServer().launch().waitFor(PadLoginActivity.class);
        host.readGuide();
        PadIndexServerSettingActivity settings = host.waitFor(PadIndexServerSettingActivity.class);
        // The settings screen is opened with auth_device_err set to true.
        assertTrue(settings.getIntent().getBooleanExtra("auth_device_err", false));
        // Saving while the device is still unauthorised keeps the settings screen on top.
        host.click(R.id.server_save).pump(300);
        assertNotNull(host.top(PadIndexServerSettingActivity.class));

        host.server.authoriseDevice(AppHarness.DEVICE);
        host.click(R.id.server_save);
        assertNotNull(host.waitFor(PadLoginActivity.class));
        assertTrue(host.waitForView(R.id.layout_file).isShown());
    }

    @Test
    public void pushedKickOrLicenceExpiryShowsItsDialogAndReturnsToTheLoginForm() {
        startToLoginForm();
        login("zhangsan", "123456");
        host.waitFor(PadKKMainActivity.class);
        // A pushed Kicked state sends the app back to the login form with a notice about another
        // device; the licence-expiry push is checked the same way below.
        host.server.pushUserState("zhangsan", EUserPushState.Kicked);
        assertNotNull(host.waitFor(PadLoginActivity.class));
        host.pump(200);
        assertTrue(host.texts(), host.texts().contains("其他设备") && host.find(R.id.layout_file).isShown());

        login("zhangsan", "123456");
        host.waitFor(PadKKMainActivity.class);
        host.server.pushUserState("zhangsan", EUserPushState.LicenseExpired);
        assertNotNull(host.waitFor(PadLoginActivity.class));
        host.pump(200);
        assertTrue(host.texts(), host.texts().contains("授权已过期"));
    }

    @Test
    public void boundUserLogsInByItselfAtTheNextStart() {
        startToLoginForm();
        // Binding the user to the device before the first login lets the next start log in with no
        // form.
        host.server.bindUser(AppHarness.DEVICE, "zhangsan");
        login("zhangsan", "123456");
        host.waitFor(PadKKMainActivity.class);
        host.stop();

        AppHarness next = new AppHarness();
        try {
            next.startServer().server.authoriseDevice(AppHarness.DEVICE);
            next.server.bindUser(AppHarness.DEVICE, "zhangsan");
            next.launch();
            PadKKMainActivity main = next.waitFor(PadKKMainActivity.class);
            // The automatic login reaches the main screen with the offline_logine extra set to
            // true.
            assertTrue(main.getIntent().getBooleanExtra("offline_logine", false));
        } finally {
            next.stop();
        }
    }

    @Test
    public void lockedDeviceShowsTheLockScreenUntilUnlocked() {
        startToLoginForm();
        host.server.setDeviceLocked(AppHarness.DEVICE, true);
        host.pump(200);
        // The focus change is called by hand so the activity runs its lock check.
        host.top().onWindowFocusChanged(true);
        assertNotNull(host.waitFor(LockHintActivity.class));
        assertTrue(host.texts(), host.texts().contains("设备已被锁定"));

        host.server.setDeviceLocked(AppHarness.DEVICE, false);
        assertNotNull(host.waitFor(PadLoginActivity.class));
        assertTrue(host.waitForView(R.id.layout_file).isShown());
    }

    @Test
    public void customKeyboardTypesTheHiddenPassword() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        // With kk_mobile_custom_keyboard set to "1", touching the password field shows
        // tv_support_banks instead of the system keyboard.
        host.server.setGlobalConfig("kk_mobile_custom_keyboard", "1");
        host.launch().waitFor(PadLoginActivity.class);
        host.readGuide().waitForView(R.id.layout_file);
        host.pump(600);
        EditText password = (EditText) host.find(R.id.language_space);
        // A single ACTION_DOWN at (1, 1) is enough to open it.
        password.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(host.find(R.id.tv_support_banks).isShown());
    }
}
