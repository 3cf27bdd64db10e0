/*
 * Tests the title bar that TitleManageActivity gives its subclasses, using CommonWebViewActivity.
 * The first test reaches the screen through a real login. It checks the title text, the gradient
 * bar, the watermark layer in the decor view, and that the back button returns to the main screen.
 * The second test builds the activity directly with Robolectric. It shows that a skin file plus
 * the broadcast "kk.send_market_download_over" turns the bar into a bitmap, and that removing the
 * file and broadcasting again gives the plain colour.
 */
package com.lorretec.eweixin.portalUI.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.eweixin.commonUI.CommonWebViewActivity;
import com.lorretec.eweixin.portal.skin.SkinResManager;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleManageActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void titleScreenShowsBarWatermarkAndBack() {
        // This is the same login route as the robot test: authorise the device, agree to privacy,
        // save the server settings, then type the credentials.
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.launch().waitFor(LoginActivity.class);
        ConfigManager.getInstance().setPrivacyAgreement(true);
        host.click(R.id.layout_text_size).waitFor(PadIndexServerSettingActivity.class);
        host.click(R.id.server_save).waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        KKMainActivity main = host.waitFor(KKMainActivity.class);
        // The "title" extra becomes the bar's text; the URL is never loaded or checked.
        main.startActivity(new Intent(main, CommonWebViewActivity.class).putExtra("url", "http://127.0.0.1:1/")
                .putExtra("title", "隐私声明"));
        // CommonWebViewActivity is assigned to TitleManageActivity, so it must extend it.
        TitleManageActivity screen = host.waitFor(CommonWebViewActivity.class);
        host.pump(100);

        assertEquals("隐私声明", ((TextView) host.find(R.id.title)).getText().toString());
        // Without a skin, the bar starts with a GradientDrawable background.
        assertTrue(host.find(R.id.title_layout).getBackground() instanceof GradientDrawable);
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The watermark layer must be in the decor view at an index above 0, so it is not the
        // first child, and must have a background.
        assertTrue(decor.indexOfChild(screen.waterMarkLayer) > 0 && screen.waterMarkLayer.getBackground() != null);
        // R.id.symbol_row_one_7 is the back button; a click must finish the screen and reveal
        // KKMainActivity.
        View back = host.find(R.id.symbol_row_one_7);
        assertTrue(back.isShown());
        back.performClick();
        assertNotNull(host.waitFor(KKMainActivity.class));
    }

    @Test
    public void downloadedSkinReskinsTheBar() throws Exception {
        // setup() runs the activity through create, start and resume without the harness or a
        // login.
        TitleManageActivity screen = Robolectric.buildActivity(CommonWebViewActivity.class, new Intent()
                .putExtra("url", "http://127.0.0.1:1/").putExtra("title", "t")).setup().get();
        View bar = screen.findViewById(R.id.title_layout);
        // The bar reads the file "skin_tab_title.png" from SkinResManager's skin directory.
        File skin = new File(SkinResManager.getSkinDir(), "skin_tab_title.png");
        // mkdirs creates the skin directory if it does not exist, because FileOutputStream fails
        // when the parent directory is missing.
        skin.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(skin)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The broadcast makes the screen reload its skin. Idling the main looper delivers it
        // before the check.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("kk.send_market_download_over"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getBackground() instanceof BitmapDrawable);

        // Without a skin the bar goes back to the plain colour, not the gradient it started with.
        skin.delete();
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("kk.send_market_download_over"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the file is deleted, the background is a ColorDrawable in skin_titlebar_bg_color,
        // so the cast fails if any other drawable is set.
        assertEquals(screen.getResources().getColor(R.color.skin_titlebar_bg_color),
                ((ColorDrawable) bar.getBackground()).getColor());
    }
}
