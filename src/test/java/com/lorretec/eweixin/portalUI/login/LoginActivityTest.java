/*
 * A single Robolectric test of a first login on the phone: with the device authorised on the
 * harness server, the first login is routed to the server settings with auth_device_err set;
 * saving there returns to the login form, and logging in again reaches the main screen showing the
 * user's name.
 */
package com.lorretec.eweixin.portalUI.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void phoneUserAuthorisesTheDeviceAndReachesTheMainScreen() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.launch().waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        // The first attempt opens the server settings instead of main, flagged auth_device_err.
        assertTrue(host.waitFor(PadIndexServerSettingActivity.class).getIntent().getBooleanExtra("auth_device_err", false));
        host.click(R.id.server_save);
        assertNotNull(host.waitFor(LoginActivity.class));
        host.click(R.id.setting_smallIcon);
        assertNotNull(host.waitFor(KKMainActivity.class));
        assertTrue(host.texts(), host.texts().contains("Zhang San (zhangsan)"));
    }
}
