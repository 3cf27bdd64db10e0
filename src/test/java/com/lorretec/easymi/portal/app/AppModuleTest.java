/*
 * Checks under Robolectric that a light app published on the harness's server is downloaded,
 * unzipped under Constants.ROOTDIR and opened in a WasActivity, while a package holding an entry
 * whose name climbs out of its folder is not installed. Both packages are built in memory by zip
 * and published before launch. The test then logs in through the server settings screen, opens the
 * workbench, polls until the good app's title shows, checks the files on disk and finally the URL
 * the page's WebView loaded.
 */
package com.lorretec.easymi.portal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.easymi.was.webruntime.WasActivity;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {
    /**
     * PAGE is both the text packed as index.html and what the installed file must read back
     * unchanged.
     */
    private static final String PAGE = "<html><body>Leave requests</body></html>";

    /**
     * JUnit makes a new instance for each test, so each test gets its own harness, which tearDown
     * stops.
     */
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    /** A package: each name followed by its text. */
    private static byte[] zip(String... entries) throws Exception {
        // Entries come in name/text pairs: zip("a", "x", "b/c", "y") gives two entries, each text
        // written as UTF-8. Names go in as given, so "../../evil.html" stays in the archive
        // unchanged.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory, so the bytes are
        // read only after the try block ends.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void publishedAppDownloadsInstallsAndOpensItsPageWhileAPackageLeavingItsFolderIsNotInstalled() throws Exception {
        // The server serves only an authorised device, so the harness's DEVICE is authorised
        // before anything is published.
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        host.server.apps().publishApp("1001", "KK-Leave", "请假", "3", 0, false,
                zip("index.html", PAGE, "js/app.js", "start();"));
        // Compulsory, so its package is taken first: by the time the other app is installed this one is done.
        host.server.apps().publishApp("1002", "KK-Bad", "坏包", "1", 1, false,
                zip("index.html", PAGE, "../../evil.html", "x"));
        host.launch().waitFor(LoginActivity.class);
        // The agreement is set directly in ConfigManager so no agreement prompt stands between the
        // launch and the settings screen.
        ConfigManager.getInstance().setPrivacyAgreement(true);
        // The layout_text_size view opens the server settings; saving them returns to the login
        // screen.
        host.click(R.id.layout_text_size).waitFor(PadIndexServerSettingActivity.class);
        host.click(R.id.server_save).waitFor(LoginActivity.class);
        // Types the name and password into the two fields, then clicks setting_smallIcon to log
        // in.
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        assertNotNull(host.waitFor(KKMainActivity.class));

        host.click(R.id.main_workbench);
        // Download and unzip run in the background, so the loop pumps 20 ms at a time for up to 10
        // seconds until the title appears.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && host.findText("请假") == null) {
            host.pump(20);
        }
        // The title is a text inside the app's tile, and its parent is the view that takes the
        // click.
        View app = (View) host.findText("请假").getParent();
        String dir = Constants.ROOTDIR + "apps/1001/";
        // Reading js/app.js proves the nested entry was unzipped into apps/1001/ and not only the
        // top-level page.
        assertEquals("start();", new String(Files.readAllBytes(new File(dir + "js/app.js").toPath()), StandardCharsets.UTF_8));
        assertNull(host.findText("坏包"));
        // apps/1002/../../evil.html resolves to ROOTDIR/evil.html, so both the app's own folder
        // and that escaped file must be absent.
        assertFalse(new File(Constants.ROOTDIR + "apps/1002").exists());
        assertFalse(new File(Constants.ROOTDIR + "evil.html").exists());
        // The packages are not kept once unzipped.
        assertEquals(0, new File(Constants.ROOTDIR + "apps/pkg").list().length);

        app.performClick();
        WasActivity page = host.waitFor(WasActivity.class);
        // The WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + new File(dir, "index.html").getPath(), shadowOf(web).getLastLoadedUrl());
        assertEquals(PAGE, new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8));
    }
}
