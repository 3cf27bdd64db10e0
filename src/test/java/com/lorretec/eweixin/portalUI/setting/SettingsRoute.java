package com.lorretec.eweixin.portalUI.setting;

import android.app.Activity;
import android.content.Intent;

import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

/** The way to the settings screens: zhangsan logs in on the phone, then the main screen opens one. */
final class SettingsRoute {
    private SettingsRoute() {
    }

    /** Launches the app (its server already started), logs in and returns the main screen. */
    static KKMainActivity login(AppHarness host) {
        host.server.authoriseDevice(AppHarness.DEVICE);
        host.launch().waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        // The first start asks for the server's address; a later one goes straight on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && host.top(KKMainActivity.class) == null) {
            if (host.top(PadIndexServerSettingActivity.class) != null) {
                host.click(R.id.server_save).waitFor(LoginActivity.class);
                host.click(R.id.setting_smallIcon);
            }
            host.pump(20);
        }
        return host.top(KKMainActivity.class);
    }

    /** Opens a screen from the main screen, as the settings main screen will, and follows it. */
    static <T extends Activity> T open(AppHarness host, Class<T> screen, Intent extras) {
        KKMainActivity main = login(host);
        main.startActivity(new Intent(extras).setClass(main, screen));
        return host.waitFor(screen);
    }

    static MySettingCommon openGeneral(AppHarness host) {
        return open(host, MySettingCommon.class, new Intent());
    }
}
