/*
 * Launches MainActivity under Robolectric and, through Start.load, runs the main looper until its
 * WebView has been given the game URL, then checks what the speed request changed. The app's HTTPS
 * requests take the proxy named by the https.proxyHost and https.proxyPort properties. Each case
 * either points these at a closed port, so the request fails, or lets GameServers set them, so its
 * speed table decides speed_status. The static btimerhook flag and those properties outlive a
 * case, so reset clears them after each one.
 */
package com.drarotra.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import standin.GameServers;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowDebuggedWebView.class)
public class MainActivityTest {

    /** Keeps what the app asks of WebView's remote debugging. */
    @Implements(WebView.class)
    public static class ShadowDebuggedWebView extends ShadowWebView {
        /**
         * Holds the last value the app passed in; it starts false, so a case asserting false also
         * passes when the app never calls the method.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private static final String GAME_URL = "https://app.example/login.php";

    @After
    public void reset() {
        XwWebViewClient.btimerhook = false;
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static WebView start() throws Exception {
        return Start.load(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void startsAndLoadsTheGameWhenTheSpeedRequestFails() throws Exception {
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the speed request through this proxy fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        WebView webView = start();
        assertSame(XwWebViewClient.class, shadowOf(webView).getWebViewClient().getClass());
        assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
        assertFalse(XwWebViewClient.btimerhook);
        // Only the first log entry under the UrlCheck tag is compared, so later entries under that
        // tag don't affect the case.
        assertEquals("URL存在性: true", ShadowLog.getLogsForTag("UrlCheck").get(0).msg);
        assertFalse(ShadowDebuggedWebView.debugging);
    }

    @Test
    public void speedsUpTheGameAndInjectsTheTimerHook() throws Exception {
        try (GameServers servers = new GameServers()) {
            WebView webView = start();
            assertTrue(XwWebViewClient.btimerhook);
            assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
            // Hands the game page's request to the client as the engine would; the page
            // GameServers serves must come back with the xlspeed.js asset inserted between the
            // closing form tag and </body>.
            String page = new String(webView.getWebViewClient()
                    .shouldInterceptRequest(webView, Start.request(GAME_URL)).getData().readAllBytes(), "UTF-8");
            String script = new String(webView.getContext().getAssets().open("xlspeed.js").readAllBytes(), "UTF-8");
            assertTrue(page.startsWith("<!DOCTYPE html>"));
            assertTrue(page.contains("</form>\n" + script + "</body>"));
        }
    }

    @Test
    public void leavesTheGameAsItIsWhenTheServerSaysNo() throws Exception {
        try (GameServers servers = new GameServers()) {
            // Sets the pair with app_id 1001 and agent_id 7 to false; dispatch builds its key from
            // those two query parameters, so the speed answer for them becomes speed_status false.
            servers.speed.put("1001 7", false);
            WebView webView = start();
            assertFalse(XwWebViewClient.btimerhook);
            assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
        }
    }
}
