/*
 * Exercises XwWebViewClient directly on a plain Robolectric activity and WebView: how it routes
 * links, how it answers SSL errors, and when shouldInterceptRequest fetches a page itself instead
 * of returning null. Interception depends on the static btimerhook flag and on the client's
 * gameurl list, so each case sets the flag itself and reset clears it afterwards. Pages come from
 * GameServers through its HTTPS proxy, or from a MockWebServer whose recorded request shows the
 * headers and cookies the client sent.
 */
package com.drarotra.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServers;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class XwWebViewClientTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    @After
    public void reset() {
        XwWebViewClient.btimerhook = false;
    }

    @Test
    public void handlesLinksAndRefusesBadCertificates() {
        // The list is null here, so the link and SSL paths below must work without one.
        XwWebViewClient client = new XwWebViewClient(activity, null);
        // The openinbrowser scheme is consumed without starting any activity, whereas tel: below
        // starts an ACTION_VIEW intent and an https link is loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "openinbrowser://x"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel://123"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel://123"), intent.getData());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.example/next.php"));
        assertEquals("https://app.example/next.php", shadowOf(webView).getLastLoadedUrl());

        boolean[] cancelled = {false};
        // Only cancel is overridden and the error passed is null, so the client has to cancel
        // without reading the error.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void leavesOtherPagesToTheWebView() throws Exception {
        try (GameServers servers = new GameServers()) {
            XwWebViewClient client = new XwWebViewClient(activity,
                    new JSONObject("{\"gameurl\": [\"https://app.example/\", \"https://api.example/\"]}"));
            // While btimerhook is still false, even a listed host's page returns null; after it is
            // set, an unlisted host, a page the server lacks and the speed API URL must each still
            // return null.
            assertNull(client.shouldInterceptRequest(webView, Start.request("https://app.example/login.php")));
            XwWebViewClient.btimerhook = true;
            for (String url : new String[] {"https://app.other/login.php", "https://app.example/missing.php",
                    "https://api.example/game/speed?app_id=1001&agent_id=7"}) {
                assertNull(url, client.shouldInterceptRequest(webView, Start.request(url)));
            }
        }
    }

    @Test
    public void fetchesTheGamesPagesWithTheirHeadersAndCookies() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=2").setBody("<body></body>"));
            String url = server.url("/login.php").toString();
            XwWebViewClient client = new XwWebViewClient(activity,
                    new JSONObject().put("gameurl", new JSONArray().put(url)));
            XwWebViewClient.btimerhook = true;
            CookieManager.getInstance().setCookie(url, "session=1");
            // A POST to the listed URL is not intercepted and sends nothing, which the request
            // count of one checked at the end confirms.
            assertNull(client.shouldInterceptRequest(webView, Start.request("POST", url, Collections.emptyMap())));
            // The GET is fetched by the client with the page's Referer and the CookieManager
            // cookie, and the response's Set-Cookie then replaces session=1 with session=2 in
            // CookieManager.
            assertNotNull(client.shouldInterceptRequest(webView,
                    Start.request("GET", url, Collections.singletonMap("Referer", url))));
            RecordedRequest request = server.takeRequest();
            assertEquals("GET", request.getMethod());
            assertEquals(url, request.getHeader("Referer"));
            assertEquals("session=1", request.getHeader("Cookie"));
            assertEquals("session=2", CookieManager.getInstance().getCookie(url));
            assertEquals(1, server.getRequestCount());
        }
    }
}
