package com.selnotix.kkplus;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorretec.easymi.engine.modal.user.UserManager;
import com.lorretec.easymi.was.plugin.image.ImagePluginTest;
import com.lorretec.eweixin.portalUI.main.KKMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its launcher in its host and prints each
 * screen it reaches, with a PNG of it under target/screens/. Options: -Dkk.screen=pad|phone,
 * -Dkk.user and -Dkk.password to log in on the login form, -Dkk.ad=<landing page> to put a splash
 * ad on the server, -Dkk.app=<name> to publish a one-page light app (src/test/resources/light-app.html),
 * -Dkk.tap=<text>,<text>... to tap those shown texts in turn once the screen has settled (e.g. "我,设置"; "~<text>" long-presses it,
 * "<hint>=<text>" types the text into the field showing that hint, and an image is named by its description),
 * -Dkk.send=<login>:<text> to have that account send the logged-in user a text once the main screen
 * shows, -Dkk.chat to put up the admin's group, public account and messages (receipts asked, Li Si's phone reading),
 * -Dkk.photo=<file> to put that picture in the device's DCIM, listed by the media store (tapped by its file name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        if ("pad".equals(System.getProperty("kk.screen", "phone"))) {
            RuntimeEnvironment.setQualifiers("+sw800dp-w1280dp-h800dp-land");
        }
        String user = System.getProperty("kk.user");
        String password = System.getProperty("kk.password", "");
        AppHarness host = new AppHarness().startServer().startWebApi();
        host.server.authoriseDevice(AppHarness.DEVICE);
        // The admin publishes a newer client version; after login the main screen offers it.
        byte[] pkg = new byte[256 * 1024];
        java.util.Arrays.fill(pkg, (byte) 0x5a);
        host.server.publishClientVersion("v8.1.0", "8.1.0", 81, pkg);
        boolean updateAccepted = false;
        int sent = 0;
        String[] taps = System.getProperty("kk.tap", "").isEmpty() ? new String[0] : System.getProperty("kk.tap").split(",");
        int tapped = 0;
        String send = System.getProperty("kk.send");
        int notified = 0;
        if (System.getProperty("kk.ad") != null) {
            // The admin publishes a splash ad: a plain image, the given landing page, 3 seconds.
            Bitmap image = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            image.eraseColor(0xFF3949AB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            host.server.ads().publishAd(png.toByteArray(), System.getProperty("kk.ad"), 3);
        }
        if (System.getProperty("kk.app") != null) {
            // The admin publishes a light app of that name whose package holds one page.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("index.html"));
                out.write(AppRun.class.getResourceAsStream("/light-app.html").readAllBytes());
            }
            host.server.apps().publishApp("1001", "KK-App", System.getProperty("kk.app"), "1", 0, false, zip.toByteArray());
        }
        if (System.getProperty("kk.group") != null) {
            // The admin makes a group of that name (zhangsan, Li Si, Wang Wu); Li Si sends it three files and Zhang San one.
            com.lorretec.eweixin.portalUI.file.FilesRoute.groupWithFiles(host.server, System.getProperty("kk.group"));
        }
        boolean chat = System.getProperty("kk.chat") != null;
        boolean greeted = false;
        if (chat) {
            // The group "Project Team" with Li Si's message (the public account "Company News" greets once the main
            // screen shows); every message asks for receipts, Li Si's phone reads what comes to it; the device has a GPS fix.
            com.lorretec.eweixin.portalUI.search.ChatData.seed(host.server);
            host.server.setGlobalConfig("kk_config_force_msg_report", "1");
            new com.lorretec.eweixin.portalUI.search.ChatData.Phone(host.server, "lisi", "654321", true);
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLongitude(116.3975);
            fix.setLatitude(39.9087);
            Shadows.shadowOf((android.location.LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE))
                    .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        }
        if (System.getProperty("kk.photo") != null) {
            // The picture in the device's DCIM, which the media store lists.
            File source = new File(System.getProperty("kk.photo"));
            ImagePluginTest.MediaStoreProvider.put(source.getName(), java.nio.file.Files.readAllBytes(source.toPath()));
        }
        host.launch();
        String last = "";
        int shot = 0;
        int logins = 0;
        Activity loginScreen = null;
        boolean serverSaved = false;
        boolean guideRead = false;
        long quietSince = System.currentTimeMillis();
        long changedAt = quietSince;
        long tapShownAt = 0;
        while (System.currentTimeMillis() - quietSince < 8000) {
            host.pump(200);
            Activity top = host.top();
            if (top == null) {
                System.out.println("== the app has no screen left");
                break;
            }
            String now = top.getClass().getName() + host.texts();
            if (top != loginScreen && loginScreen != null && !loginScreen.isDestroyed() && top.findViewById(R.id.server_save) != null) {
                loginScreen = null;
            }
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
                changedAt = quietSince;
                shot++;
                System.out.println("== screen " + shot + ": " + top.getClass().getName());
                System.out.println("   texts:" + host.texts());
                for (View window : host.windows()) {
                    printPages(window);
                }
                File png = new File("target/screens/" + shot + "-" + top.getClass().getSimpleName() + ".png");
                host.writePng(png);
                System.out.println("   picture: " + png);
            }
            for (; sent < host.external.size(); sent++) {
                System.out.println("== sent to another app: " + host.external.get(sent));
            }
            View update = host.find(android.R.id.button1);
            if (!updateAccepted && update != null && update.isShown()
                    && ((android.widget.TextView) update).getText().toString().equals(top.getString(R.string.m05_str_clientupdate__download))) {
                updateAccepted = true;
                System.out.println("== accepting the update");
                update.performClick();
            }
            if (host.windows().size() > 1 && host.find(R.id.text_check_password) != null) {
                System.out.println("== accepting the privacy agreement");
                host.find(R.id.text_check_password).performClick();
            }
            if (!guideRead && host.guide() != null) {
                guideRead = true;
                System.out.println("== reading the guide to its end");
                host.readGuide();
            }
            if (chat && !greeted && top instanceof com.lorretec.eweixin.portalUI.main.KKMainActivity) {
                greeted = true;
                System.out.println("== the public account greets everybody");
                com.lorretec.eweixin.portalUI.search.ChatData.greet(host.server);
            }
            View loginButton = top.findViewById(R.id.setting_smallIcon);
            if (!serverSaved && top.findViewById(R.id.server_save) != null) {
                serverSaved = true;
                System.out.println("== saving the server address");
                top.findViewById(R.id.server_save).performClick();
            }
            // As a person would: on the form itself, once nothing (the guide, a dialog) is over it.
            if (user != null && logins < 3 && loginScreen != top && loginButton != null && loginButton.isShown()
                    && host.windows().size() == 1 && top.findViewById(R.id.layout_file) != null) {
                logins++;
                loginScreen = top;
                System.out.println("== logging in as " + user);
                host.type(R.id.layout_file, user).type(R.id.language_space, password);
                loginButton.performClick();
            }
            if (send != null && top instanceof KKMainActivity) {
                // The other account sends a text to the user (a P2P session, typeID the receiver).
                String[] f = send.split(":", 2);
                System.out.println("== " + f[0] + " sends " + user + ": " + f[1]);
                host.server.messages().send(f[0], 0, UserManager.getInstance().getCurrUserID(), 1,
                        "{\"content\":[{\"type\":0,\"text\":" + JSONObject.quote(f[1]) + "}]}", "");
                send = null;
            }
            List<Notification> shown = Shadows.shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            for (; notified < shown.size(); notified++) {
                System.out.println("== notification: " + Shadows.shadowOf(shown.get(notified)).getContentTitle()
                        + ": " + Shadows.shadowOf(shown.get(notified)).getContentText());
            }
            String entry = tapped < taps.length ? taps[tapped] : null;
            View tap = null;
            for (int i = host.windows().size() - 1; entry != null && tap == null && i >= 0; i--) {
                tap = find(host.windows().get(i), entry.replaceFirst("^~", "").replaceFirst("=.*", ""));
            }
            tapShownAt = tap == null ? 0 : tapShownAt == 0 ? System.currentTimeMillis() : tapShownAt;
            // As a person would: once the screen has settled (its texts the same for a second), within the quiet wait.
            if (tap != null && (System.currentTimeMillis() - changedAt >= 1000 || System.currentTimeMillis() - tapShownAt >= 8000)) {
                tapShownAt = 0;
                System.out.println("== tapping " + entry);
                tapped++;
                quietSince = System.currentTimeMillis();
                if (entry.contains("=")) {
                    ((android.widget.EditText) tap).setText(entry.substring(entry.indexOf('=') + 1));
                } else if (entry.startsWith("~")) {
                    AppHarness.longTap(tap);
                } else {
                    AppHarness.tap(tap);
                }
            }
        }
        host.stop();
    }

    /** Prints the page each shown web view has loaded (no page is drawn here). */
    private static void printPages(View view) {
        if (view instanceof WebView && view.isShown()) {
            System.out.println("   page: " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printPages(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A shown view with this text, an empty field with this hint, an image so described, or a list's item of a file so named. */
    private static View find(View view, String text) {
        android.widget.AdapterView<?> list = view.getParent() instanceof android.widget.AdapterView ? (android.widget.AdapterView<?>) view.getParent() : null;
        if (view.isShown() && (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())
                || list != null && String.valueOf(list.getItemAtPosition(list.getPositionForView(view))).endsWith("/" + text)
                || view instanceof android.widget.EditText && ((android.widget.EditText) view).length() == 0
                && text.equals(String.valueOf(((android.widget.EditText) view).getHint()))
                || text.equals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
