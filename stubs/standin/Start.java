/*
 * The start: stands in for the device that hosts the app, run by Robolectric (see README). It
 * starts the game's servers' stand-in, launches MainActivity, waits until the speed check has
 * ended and the WebView was given its page, then passes that page's request through the WebView's
 * client as the WebView engine would, and prints the page that comes back.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drarotra.webgame.MainActivity;
import com.drarotra.webgame.R;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        try (GameServers servers = new GameServers()) {
            WebView webView = load(Robolectric.buildActivity(MainActivity.class).setup().get());
            String url = shadowOf(webView).getLastLoadedUrl();
            WebResourceResponse page = webView.getWebViewClient().shouldInterceptRequest(webView, request(url));
            System.out.println(page == null ? "The WebView loads " + url + " itself."
                    : new String(page.getData().readAllBytes(), "UTF-8"));
        }
    }

    /** Runs the main looper until the activity's WebView was given its page, and returns the WebView. */
    public static WebView load(Activity activity) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webView);
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return webView;
    }

    /** Runs the main looper, as work from other threads reaches it, until done holds (30 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The request that the WebView engine hands its client for a page. */
    public static WebResourceRequest request(String url) {
        return request("GET", url, Collections.emptyMap());
    }

    /** The same, for a request with the given method and headers. */
    public static WebResourceRequest request(String method, String url, Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // isForMainFrame is fixed to true here, as are isRedirect and hasGesture to false, for
            // every URL, whereas the WebView engine sets them per request, reporting main frame
            // only for top-level navigations.
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }
}
