/*
 * Tests what a launch through EntranceActivity leads to, using AppHarness to start the server and
 * the app and to wait for screens. With pad qualifiers a guide comes before the pad login form,
 * and on a phone LoginActivity shows at once. A launch with other flags is relaunched with
 * launcher flags. A "market" channel puts a privacy page before login, where declining exits with
 * status 0, and a refused storage permission shows a tip and then closes. The last test raises the
 * agreement version on the server after login and checks that consent is asked again over the main
 * screen, and not again once accepted.
 */
package com.lorretec.eweixin.commonUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorretec.common.config.Config;
import com.lorretec.easymi.engine.interfaceLayer.CommunicatorManagerInterface.ConnState;
import com.lorretec.easymi.engine.modal.communicator.CommunicatorManager;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.eweixin.commonUI.dialog.PrivacyAgreementDialog;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUIPad.login.PadLoginActivity;
import com.lorretec.eweixin.portalUIPad.main.PadKKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padLaunchShowsGuideThenLoginForm() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.launch();
        assertNotNull(host.waitFor(PadLoginActivity.class));
        host.readGuide();
        assertTrue(host.waitForView(R.id.layout_file).isShown());
        host.pump(600);
        String texts = host.texts();
        // Checks substrings of all visible texts: the pad form shows account, password and server
        // settings, but no password recovery and no start button.
        assertTrue(texts, texts.contains("请输入账号") && texts.contains("请输入密码") && !texts.contains("找回密码")
                && texts.contains("服务器设置") && !texts.contains("开始使用"));
        assertTrue(host.find(R.id.user_select).isShown());
    }

    @Test
    public void phoneLaunchShowsLoginForm() {
        host.startServer().launch();
        assertNotNull(host.waitFor(LoginActivity.class));
        assertTrue(host.find(R.id.layout_file).isShown() && host.find(R.id.language_space).isShown());
    }

    @Test
    public void launchWithOtherFlagsRelaunchesWithLauncherFlags() {
        // Launched with only NEW_TASK, so the entrance starts itself again; the harness keeps both
        // instances in screens.
        host.startServer().launch(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNotNull(host.waitFor(LoginActivity.class));
        EntranceActivity first = (EntranceActivity) host.screens.get(0).get();
        EntranceActivity second = (EntranceActivity) host.screens.get(1).get();
        assertTrue(first.isDestroyed());
        // The relaunch carries exactly RESET_TASK_IF_NEEDED together with NEW_TASK, and the first
        // instance is already destroyed.
        assertEquals(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK, second.getIntent().getFlags());
    }

    @Test
    public void otherChannelShowsPrivacyPageUntilAccepted() {
        // Set before launch so the entrance reads the changed channel.
        setChannel("market");
        host.startServer().launch().pump(200);
        assertTrue(host.find(R.id.web_view).isShown());
        assertNull(host.top(LoginActivity.class));
        // text_check_password is the accept button; accepting stores the market agreement and
        // moves on to login.
        host.click(R.id.text_check_password);
        assertNotNull(host.waitFor(LoginActivity.class));
        assertTrue(ConfigManager.getInstance().getPrivacyAgreementForMarket());
    }

    @Test
    public void decliningThePrivacyPageEndsTheApp() {
        setChannel("market");
        host.startServer().launch().pump(200);
        // exitStatus runs the click and returns the status the app exits with; declining must exit
        // with 0.
        assertEquals(0, AppHarness.exitStatus(() -> host.find(R.id.fragment_place).performClick()));
        assertTrue(host.screens.get(0).get().isFinishing());
        assertNull(host.top(LoginActivity.class));
    }

    @Test
    public void deniedStoragePermissionShowsTheTip() {
        // Makes the harness refuse the permission requests.
        host.grantPermissions = false;
        host.startServer().launch().pump(200);
        assertTrue(host.texts(), host.texts().contains("需要开启存储权限"));
        // button1 is the tip dialog's positive button, which closes the entrance without reaching
        // login.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.pump(100);
        assertTrue(host.screens.get(0).get().isDestroyed());
        assertNull(host.top(LoginActivity.class));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void newAgreementVersionAsksForConsentAgain() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.launch().waitFor(PadLoginActivity.class);
        host.readGuide().waitForView(R.id.layout_file);
        // The first connection asks for consent over the login screen.
        host.find(R.id.text_check_password).performClick();
        assertTrue(ConfigManager.getInstance().getPrivacyAgreement());
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        assertNotNull(host.waitFor(PadKKMainActivity.class));

        host.server.setGlobalConfig("kk_privacy_agreement_ver", "2");
        host.pump(200);
        // Reports the link as failed so the client connects again; the new version is expected to
        // bring the dialog back on that connection.
        CommunicatorManager.getInstance().notifyCommToServerFailed();
        View accept = host.waitForView(R.id.text_check_password);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog);
        // Consent stays withdrawn until accepted, while the main screen remains underneath.
        assertTrue(!ConfigManager.getInstance().getPrivacyAgreement());
        assertNotNull(host.top(PadKKMainActivity.class));
        accept.performClick();
        assertTrue(ConfigManager.getInstance().getPrivacyAgreement());
        // The accepted version is not asked for again when the link comes back.
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the command link to reconnect, then 300 ms more so a late
        // dialog would have time to show.
        while (CommunicatorManager.getInstance().getCmdConnectState() != ConnState.CONNECT && System.currentTimeMillis() < end) {
            host.pump(50);
        }
        host.pump(300);
        assertEquals(ConnState.CONNECT, CommunicatorManager.getInstance().getCmdConnectState());
        assertTrue(ConfigManager.getInstance().getPrivacyAgreement());
        // find returns null when no accept button exists anywhere, which means no second dialog
        // appeared.
        assertNull(host.find(R.id.text_check_password));
    }

    /**
     * Writes the channel into the "Engine" module's private items Properties through reflection.
     */
    private static void setChannel(String channel) {
        Properties items = ReflectionHelpers.getField(Config.getInstance().getMoudle("Engine"), "items");
        items.setProperty("channel", channel);
    }
}
