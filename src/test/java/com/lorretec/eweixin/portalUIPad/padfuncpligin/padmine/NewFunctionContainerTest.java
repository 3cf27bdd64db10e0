/*
 * Opens the Me page, taps et_peak_amount, and checks the pane title and the URL its WebView
 * loaded. It then hands a link to the WebView's client and checks that the client takes the link
 * and loads it into the same view.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PD#27: the feature intro tab shows the intro page of the installed version, and its links open in place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class NewFunctionContainerTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void introPageOfTheInstalledVersionLoadsAndItsLinksStayInside() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        PadMe.open(host);
        PadMe.tap(host, R.id.et_peak_amount);
        assertEquals("功能介绍", ((TextView) PadMe.find(host, R.id.title)).getText().toString());
        // shadowOf(web) records each load, so getLastLoadedUrl gives the URL without any network
        // fetch.
        WebView web = (WebView) PadMe.find(host, R.id.webview);
        // Installed version v8.0.0.0: its first three parts.
        assertEquals("http://intro.example:8000/ver/mobile/8.0.0/index.html", shadowOf(web).getLastLoadedUrl());

        String link = "http://intro.example:8000/ver/mobile/8.0.0/chat.html";
        // A true result means the client handled the URL itself, and the next assertion shows it
        // did so by loading the link into web.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
