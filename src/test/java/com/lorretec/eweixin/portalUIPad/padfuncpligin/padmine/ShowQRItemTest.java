/*
 * Opens my profile through PersonDetailDialogTest.openProfile, then taps into the QR pane and
 * checks its title, name, position and avatar. It reads the code image back with ZXing and expects
 * the id as the payload. NATIVE graphics mode makes the bitmap hold real pixels that the decoder
 * can read. Going back must show the profile again and remove the code view.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorretec.eweixin.portalUIPad.personDetail.PersonDetailDialogTest;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** PD#28: my QR code on the pad, opened from my profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowQRItemTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void codeOfMyUserIdWithAvatarNameAndPositionAndBackToTheProfile() throws Exception {
        PersonDetailDialogTest.openProfile(host);
        PadMe.tap(host, R.id.tv_sepshortnum);

        assertEquals("我的二维码", ((TextView) PadMe.find(host, R.id.title)).getText().toString());
        assertEquals("Zhang San", ((TextView) PadMe.find(host, R.id.not_available_flag)).getText().toString());
        assertEquals("Engineer", ((TextView) PadMe.find(host, R.id.read_status)).getText().toString());
        assertNotNull(PadMe.find(host, R.id.user_domain_back_name).getBackground());
        // The code is set as the ImageView's background, not its drawable, so the bitmap comes
        // from getBackground.
        Bitmap code = ((BitmapDrawable) ((ImageView) PadMe.find(host, R.id.ln_signature)).getBackground()).getBitmap();
        // getPixels fills ARGB ints row by row, using the width as the stride, which is the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader. decode throws
        // NotFoundException when no code is found, and that fails the test.
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The payload is the bare id string, with nothing before or after it.
        assertEquals("101001", payload);

        PadMe.tap(host, R.id.symbol_row_one_7);
        assertTrue(host.texts(), PadMe.find(host, R.id.paint_max).isShown());
        // PadMe.find ignores views that are not shown, so null shows that the QR pane is closed or
        // hidden.
        assertTrue(PadMe.find(host, R.id.ln_signature) == null);
    }
}
