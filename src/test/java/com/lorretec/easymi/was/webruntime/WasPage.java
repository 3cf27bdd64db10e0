/*
 * Drives the app in a Robolectric test from a cold start to an open light-app page, so that plugin
 * calls can be made against it. open makes shared storage look mounted, starts the harness server
 * and authorises the device, publishes a zip holding one index.html, goes through server settings
 * and login, and opens the app from the Workbench. open must run first, because it fills activity
 * and web, which call and answer both use. call hands a request straight to the page's Javascript
 * bridge. answer polls the WebView's last evaluated script until the callback for that id appears,
 * then splits it into its code and data.
 */
package com.lorretec.easymi.was.webruntime;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorretec.easymi.engine.modal.config.ConfigManager;
import com.lorretec.eweixin.portalUI.login.LoginActivity;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;
import com.lorretec.eweixin.portalUIPad.login.PadIndexServerSettingActivity;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A light app's page for the plugin tests: published on the server with the given page, opened
 * from the phone's Workbench after login. Its script's calls (image.getPicture(...)) are made
 * through the page's bridge as the script makes them, since no script runs here.
 */
public class WasPage {
    private final AppHarness host;
    public WasActivity activity;
    public WebView web;

    public WasPage(AppHarness host) {
        this.host = host;
    }

    /**
     * Builds an in-memory zip archive with one entry of the given name holding the text as UTF-8;
     * the archive is only complete once the try block closes the stream, so the bytes are read
     * after it.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    public WasPage open(String appName, String page) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the shared storage's root holds its public folders (Pictures, DCIM).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        // The page is published under the given app name, and open later finds the app on the
        // Workbench by that same name.
        host.server.apps().publishApp("1001", "KK-Page", appName, "1", 0, false, zip("index.html", page));
        host.launch().waitFor(LoginActivity.class);
        ConfigManager.getInstance().setPrivacyAgreement(true);
        // Opens server settings, saves them and comes back to the login screen before the account
        // and password are typed.
        host.click(R.id.layout_text_size).waitFor(PadIndexServerSettingActivity.class);
        host.click(R.id.server_save).waitFor(LoginActivity.class);
        host.type(R.id.layout_file, "zhangsan").type(R.id.language_space, "123456").click(R.id.setting_smallIcon);
        assertNotNull(host.waitFor(KKMainActivity.class));
        host.click(R.id.main_workbench);
        // Polls for up to 10 seconds, pumping 20 ms at a time, until the app's name appears; if it
        // never does, findText below returns null and the getParent call throws.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && host.findText(appName) == null) {
            host.pump(20);
        }
        ((View) host.findText(appName).getParent()).performClick();
        activity = host.waitFor(WasActivity.class);
        // Takes the WebView as the first child of the activity's content frame, so the web view
        // must be the root of the activity's layout.
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return this;
    }

    /** The page's call image.method(params) with callback id cb. */
    public void call(String method, String params, String cb) {
        ((WasActivity.Bridge) shadowOf(web).getJavascriptInterface(WasActivity.BRIDGE)).exec("image", method, params, cb);
    }

    /** The answer to callback cb: {code, data}. */
    public JSONObject answer(String cb) throws Exception {
        // Only scripts of the form was.callback("cb",code,data) match: for
        // was.callback("7",0,{"p":1}) the prefix and the last character, the closing parenthesis,
        // are stripped, leaving 0,{"p":1}.
        String prefix = "was.callback(\"" + cb + "\",";
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Only the last evaluated script is checked, so a later script that runs before this
            // poll hides the callback and the wait times out.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                String rest = js.substring(prefix.length(), js.length() - 1);
                // Splits at the first comma: the part before it must parse as an int and the rest
                // as a JSON object, otherwise parsing throws.
                int comma = rest.indexOf(',');
                return new JSONObject().put("code", Integer.parseInt(rest.substring(0, comma)))
                        .put("data", new JSONObject(rest.substring(comma + 1)));
            }
            host.pump(20);
        }
        // After 10 seconds the failure reports the last script seen, to show what the page got
        // instead.
        throw new AssertionError("no answer to " + cb + "; last script: " + shadowOf(web).getLastEvaluatedJavascript());
    }
}
