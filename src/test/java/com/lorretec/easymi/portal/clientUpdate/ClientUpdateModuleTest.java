/*
 * Tests the client update offer on the main screen with the pad layout, which the Config
 * qualifiers select through an 800dp-wide landscape screen. Each test publishes a client version
 * on the harness's server and logs in through launchAndLogIn. The first polls the visible texts
 * for the offer, accepts it and waits for the ACTION_VIEW intent the harness collects in
 * host.external, then reads the package back through that intent's URI. The second publishes the
 * version the client already has and expects no offer.
 */
package com.lorretec.easymi.portal.clientUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorretec.eweixin.portalUIPad.login.PadLoginActivity;
import com.lorretec.eweixin.portalUIPad.main.PadKKMainActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update offer on the main screen (here the pad's, which is the phone's with the pad panes). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ClientUpdateModuleTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Order matters: the guide is read before the name field can be waited on, and the pauses of
     * 600 and 500 ms let each screen settle before typing and before looking for the agreement
     * view.
     */
    private void launchAndLogIn() {
        host.launch().waitFor(PadLoginActivity.class);
        host.readGuide().waitForView(R.id.layout_file);
        host.pump(600);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        assertNotNull(host.waitFor(PadKKMainActivity.class));
        host.pump(500);
        // The agreement view is clicked only when present, so the helper works whether or not it
        // shows.
        if (host.find(R.id.text_check_password) != null) {
            // The privacy agreement comes first.
            host.click(R.id.text_check_password);
        }
    }

    @Test
    public void newerServerVersionIsOfferedThenDownloadedAndInstalled() throws Exception {
        // 300 KiB of bytes from a Random seeded with 1 gives the same content every run; the final
        // byte-by-byte comparison proves the whole package arrived intact.
        byte[] apk = new byte[300 * 1024];
        new Random(1).nextBytes(apk);
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        // Version name 8.1.0 with code 81; the downloaded file is named after the code, which the
        // "81.apk" check relies on.
        host.server.publishClientVersion("v8.1.0", "8.1.0", 81, apk);
        launchAndLogIn();

        long end = System.currentTimeMillis() + 10000;
        // The loop waits for the prefix alone; the exact text with the version is asserted next,
        // and passing texts() as the message shows the screen's texts on failure.
        while (!host.texts().contains("发现新版本") && System.currentTimeMillis() < end) {
            host.pump(50);
        }
        assertTrue(host.texts(), host.texts().contains("发现新版本 8.1.0，是否更新？"));
        // button1 is the dialog's positive button, which starts the download.
        host.click(android.R.id.button1);
        end = System.currentTimeMillis() + 10000;
        Intent install = null;
        // The download runs in the background, so collected intents are rescanned every 50 ms for
        // up to 10 seconds, keeping the last ACTION_VIEW one.
        while (install == null && System.currentTimeMillis() < end) {
            host.pump(50);
            for (Intent intent : host.external) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    install = intent;
                }
            }
        }

        assertNotNull("no install intent", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the package through the app's FileProvider, with read access.
        assertEquals("com.selnotix.kkplus.fileProvider", install.getData().getAuthority());
        assertEquals("81.apk", install.getData().getLastPathSegment());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the URI through the app's own ContentResolver reads the file the installer would
        // get.
        assertArrayEquals(apk, host.app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void sameVersionOnTheServerIsNotOffered() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.server.publishClientVersion("v8.0.0.0", "8.0.0.0", 80, new byte[10]);
        launchAndLogIn();
        host.pump(500);
        assertFalse(host.texts(), host.texts().contains("发现新版本"));
        // Besides no dialog text, the module's own check must also report that no update is
        // needed.
        assertFalse(ClientUpdateModule.getInstance().checkNeedUpdateClient());
    }
}
