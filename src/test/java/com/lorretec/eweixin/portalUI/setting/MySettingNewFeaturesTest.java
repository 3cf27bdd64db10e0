/*
 * Robolectric test of the feature introduction screen: it opens with a versionUrl extra, then
 * fires the web view's load-complete progress once online and once with no active network. The
 * shadow web view records the loaded URL and hands back the chrome client, so completion is driven
 * by hand rather than by a real page load.
 */
package com.lorretec.eweixin.portalUI.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySettingNewFeaturesTest {
    private static final String URL = "http://features.example:8000/ver/mobile/8.0.0/index.html";
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loadsTheIntroductionPageOrShowsTheNoNetworkPage() {
        host.startServer();
        // The URL arrives only through the versionUrl extra and has to be loaded exactly as given.
        SettingsRoute.open(host, MySettingNewFeatures.class, new Intent().putExtra("versionUrl", URL));
        assertEquals("功能介绍", ((TextView) host.find(R.id.title)).getText().toString());
        WebView page = (WebView) host.find(R.id.webview);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());

        // Progress 100 marks a finished load; online, the page shows and download_line is hidden.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(page.isShown());
        assertFalse(host.find(R.id.download_line).isShown());

        // Offline, a finished load shows the no-network page instead.
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the next finished load swaps the page for
        // the no-network view, unread_person.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(page.isShown());
        assertTrue(host.find(R.id.unread_person).isShown());
    }
}
