/*
 * Robolectric tests of the splash ad after login. login() goes through the phone login form and
 * the server settings against a harness server, and with a landing page given it first publishes
 * an 8×8 PNG ad. waitForReport polls the server's report count for the ad in adId. adId is shared
 * state: login and publishAd set it, and the random-ads test reassigns it to check two ads in
 * turn.
 */
package com.lorretec.eweixin.portalUI.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {
    /**
     * Action codes passed to the server's report lookup: SHOW for a display, CLICK for a tap on
     * the ad.
     */
    private static final int SHOW = 1;
    private static final int CLICK = 2;

    private final AppHarness host = new AppHarness();
    private int adId;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loginShowsTheAdCountingDownAndSkipGoesToMain() {
        login("www.example.com/landing");
        assertNotNull(host.waitFor(AdvertisementActivity.class));
        assertNotNull(((ImageView) host.find(R.id.category_layout)).getDrawable());
        String skip = ((TextView) host.find(R.id.comment_count)).getText().toString();
        // The skip label is "跳过", then a line with a whole number of seconds followed by S, for
        // example "跳过\n5S".
        assertTrue(skip, skip.matches("跳过\n\\d+S"));
        waitForReport(SHOW);

        host.click(R.id.comment_count);
        assertNotNull(host.waitFor(KKMainActivity.class));
    }

    @Test
    public void tapOnTheAdOpensItsLandingPage() {
        login("www.example.com/landing");
        host.waitFor(AdvertisementActivity.class);
        host.click(R.id.category_layout);
        WebView web = (WebView) host.find(R.id.decode_succeeded);
        assertEquals("http://www.example.com/landing", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown() && host.find(R.id.iv_open_rp).isShown());
        // Tapping swaps the ad image and skip label for the web view and the iv_open_rp view.
        assertFalse(host.find(R.id.category_layout).isShown() || host.find(R.id.comment_count).isShown());
        waitForReport(CLICK);

        // cap_char_to_low leaves the landing page, and the main screen follows.
        host.click(R.id.cap_char_to_low);
        assertNotNull(host.waitFor(KKMainActivity.class));
    }

    @Test
    public void withoutAnAdTheMainScreenComesStraight() {
        login(null);
        assertNotNull(host.waitFor(KKMainActivity.class));
        // Each entry of screens is dereferenced with get(); none of the started screens may be the
        // ad screen.
        for (int i = 0; i < host.screens.size(); i++) {
            Activity screen = host.screens.get(i).get();
            assertFalse(screen instanceof AdvertisementActivity);
        }
    }

    @Test
    public void randomAdsEachShowOnceARound() {
        host.startServer().server.setGlobalConfig("kk_config_ad_random", "1");
        // login("") below publishes a second ad. The checks expect it to get id first + 1.
        int first = publishAd("");
        login("");
        host.waitFor(AdvertisementActivity.class);
        // The next start of the splash shows the ad the first one left.
        Robolectric.buildActivity(AdvertisementActivity.class).setup();
        // Each of the two ads must have exactly one show report, one from the login's splash and
        // one from the splash built above.
        adId = first;
        waitForReport(SHOW);
        adId = first + 1;
        waitForReport(SHOW);
    }

    /** Logs in on the phone form; with a landing page given, the admin publishes an ad first. */
    private void login(String pageUrl) {
        // Reuses a server the test has already started, so its config and any ad published on it
        // stay.
        if (host.server == null) {
            host.startServer();
        }
        host.server.authoriseDevice(AppHarness.DEVICE);
        if (pageUrl != null) {
            adId = publishAd(pageUrl);
        }
        host.launch().waitFor(LoginActivity.class);
        ConfigManager.getInstance().setPrivacyAgreement(true);
        // The server settings authorise this device.
        host.click(R.id.layout_text_size).waitFor(PadIndexServerSettingActivity.class);
        host.click(R.id.server_save).waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
    }

    private int publishAd(String pageUrl) {
        // An 8×8 bitmap compressed to PNG bytes is the ad image.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return host.server.ads().publishAd(png.toByteArray(), pageUrl, 60);
    }

    private void waitForReport(int action) {
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until any report exists, then requires exactly one, so a duplicate
        // report also fails.
        while (host.server.ads().reports(adId, action) == 0 && System.currentTimeMillis() < end) {
            host.pump(20);
        }
        assertEquals(1, host.server.ads().reports(adId, action));
    }
}
