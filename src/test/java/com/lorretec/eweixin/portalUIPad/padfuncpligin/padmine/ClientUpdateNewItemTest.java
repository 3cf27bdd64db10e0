/*
 * Checks the About pane of the pad's Me page: the installed version, a QR code for the download
 * address, and a newer version downloaded and handed to the installer. The server publishes a 2
 * MiB package and sets the web server address before the Me page opens. The update offer on the
 * main screen is declined so that About's own button is used. The test then decodes the QR code
 * with ZXing, records the progress text through a TextWatcher while polling for the install label,
 * and compares the captured install intent's content with the published bytes.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#26: About: the version, the download QR code, and a newer version downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ClientUpdateNewItemTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    private String text(int id) {
        return ((TextView) PadMe.find(host, id)).getText().toString();
    }

    @Test
    public void aboutShowsTheQrCodeAndDownloadsAndInstallsTheNewerVersion() throws Exception {
        // Seed 1 makes the random package the same on every run; its bytes are compared one for
        // one at the end.
        byte[] apk = new byte[2 * 1024 * 1024];
        new Random(1).nextBytes(apk);
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        // The QR code's text is this address with "/serverj/download" added.
        host.server.setGlobalConfig("kk_config_webserver_http_url", "http://kk.example:8080");
        // Version 10 is newer than the installed v8.0.0.0, though its text sorts before it.
        host.server.publishClientVersion("v10.0.0", "10.0.0", 100, apk);
        PadMe.open(host);
        // Polls for up to 10 s until the dialog's negative button (android.R.id.button2) appears,
        // pumping 50 ms at a time.
        long end = System.currentTimeMillis() + 10000;
        while (host.find(android.R.id.button2) == null && System.currentTimeMillis() < end) {
            host.pump(50);
        }
        // The main screen's own offer is declined: the update is taken from About.
        host.click(android.R.id.button2);

        PadMe.tap(host, R.id.et_default);
        // The settings tab marks the pending update with a badge.
        assertTrue("update badge", PadMe.find(host, R.id.buttons04).isShown());
        PadMe.tap(host, R.id.tv_forget_pswd);
        assertEquals("App", text(R.id.tv_protocol));
        assertEquals("v8.0.0.0", text(R.id.btn_next));
        // The QR bitmap's ARGB pixels are read into an RGBLuminanceSource, binarised with
        // HybridBinarizer and decoded by QRCodeReader.
        Bitmap qr = ((BitmapDrawable) ((ImageView) PadMe.find(host, R.id.viewGroup)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("http://kk.example:8080/serverj/download", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        assertTrue(PadMe.find(host, R.id.id_tab_right_line).isShown());
        assertEquals("10.0.0", text(R.id.add_person));
        assertEquals("下载更新", text(R.id.position));
        // Each percentage the download shows.
        final List<String> shown = new ArrayList<String>();
        ((TextView) PadMe.find(host, R.id.viewPager)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        PadMe.tap(host, R.id.position);
        end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms, for at most 10 s, until the button's label turns to "安装".
        while (!"安装".equals(text(R.id.position)) && System.currentTimeMillis() < end) {
            host.pump(20);
        }
        assertTrue(shown.toString(), shown.contains("100%"));
        assertEquals("安装", text(R.id.position));

        // The captured intents are cleared so that the last one after the tap is the install
        // intent.
        host.external.clear();
        PadMe.tap(host, R.id.position);
        Intent install = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the package through the app's FileProvider, with read access.
        assertEquals("com.selnotix.kkplus.fileProvider", install.getData().getAuthority());
        // The file is named after the published version code, 100, as "100.apk".
        assertEquals("100.apk", install.getData().getLastPathSegment());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver checks that the provider serves
        // exactly the published bytes.
        assertArrayEquals(apk, host.app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }
}
