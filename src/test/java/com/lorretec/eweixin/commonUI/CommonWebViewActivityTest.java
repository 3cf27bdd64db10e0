/*
 * Tests CommonWebViewActivity against a local HTTP server that serves /privacy.html on a free port
 * and is started anew for each test. Robolectric's WebView fetches nothing, so browse loads the
 * last requested URL itself and replays the engine's callbacks: onReceivedError when the fetch
 * fails, then progress 100 and onPageFinished, then 300 ms of main-looper time. The failing flag
 * makes the server drop the connection, which should leave the error view (unread_person) shown in
 * place of the web view. served counts the pages sent.
 */
package com.lorretec.eweixin.commonUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile boolean failing;
    private int served;
    private CommonWebViewActivity screen;
    private WebView web;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which open reads back through getAddress; a
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/privacy.html", exchange -> {
            if (failing) {
                // The connection drops before any answer.
                exchange.close();
                return;
            }
            byte[] page = "<html><head><title>Privacy</title></head><body>ok</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            served++;
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void showsThePageUnderItsTitle() {
        open();
        assertEquals(1, served);
        // The title comes from the "title" extra that open passes in.
        assertEquals("隐私声明", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertTrue(web.isShown());
        assertFalse(screen.findViewById(R.id.unread_person).isShown());

        // Once a page has shown, a followed link goes to an outside app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/x"));
        Intent outside = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.org/x"), outside.getData());
    }

    @Test
    public void failedPageOffersRetry() {
        // Set before open, so the first load fails.
        failing = true;
        open();
        assertFalse(web.isShown());
        assertTrue(screen.findViewById(R.id.unread_person).isShown());

        failing = false;
        // The retry only calls reload, which loads nothing here, so browse replays the load now
        // that the server answers.
        screen.findViewById(R.id.hintMsg).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        browse();
        assertTrue(web.isShown());
        assertFalse(screen.findViewById(R.id.unread_person).isShown());
    }

    private void open() {
        // Built from the port the server actually bound.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/privacy.html";
        screen = Robolectric.buildActivity(CommonWebViewActivity.class, new Intent()
                .putExtra("url", url).putExtra("title", "隐私声明")).setup().get();
        web = screen.findViewById(R.id.web_view);
        // The activity must have loaded the url extra during setup.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        browse();
    }

    /** Robolectric's WebView loads nothing: this fetches its page and calls its clients as a browser engine would. */
    private void browse() {
        ShadowWebView shadow = shadowOf(web);
        final String url = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        // Reads the whole body so the handler completes; any IOException on the way counts as a
        // connection error.
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        } catch (IOException e) {
            // A minimal request for the main frame as a GET, and an error with code ERROR_CONNECT
            // whose description is the exception's message.
            client.onReceivedError(web, new WebResourceRequest() {
                public Uri getUrl() {
                    return Uri.parse(url);
                }

                public boolean isForMainFrame() {
                    return true;
                }

                public boolean isRedirect() {
                    return false;
                }

                public boolean hasGesture() {
                    return false;
                }

                public String getMethod() {
                    return "GET";
                }

                public Map<String, String> getRequestHeaders() {
                    return Map.of();
                }
            }, new WebResourceError() {
                public int getErrorCode() {
                    return WebViewClient.ERROR_CONNECT;
                }

                public CharSequence getDescription() {
                    return e.getMessage();
                }
            });
        }
        // Progress 100 and onPageFinished are sent after an error as well, so the activity has to
        // go by the earlier onReceivedError to keep the error view.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, url);
        // Runs main-looper tasks due within the next 300 ms, so delayed view changes happen before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
