/*
 * Checks utils.Http, which posts a form-encoded body to a URL and hands the response text to a
 * callback. Creating the object is enough to send the request, so post keeps no reference to it
 * and only waits, through Start.idleUntil, for the callback to fill in a result.
 */
package utils;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Posts param to url and runs the main looper until onHttp has the answer. */
    private static String post(String url) throws InterruptedException {
        // A one-element array lets the lambda store the result; null means no answer yet, and if
        // none comes within 30 s, idleUntil gives up and post returns null.
        String[] data = {null};
        new Http(url, "user=a&score=1", result -> data[0] = result);
        Start.idleUntil(() -> data[0] != null);
        return data[0];
    }

    @Test
    public void postsTheFormAndHandsBackTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        assertEquals("{\"ok\":1}", post(server.url("/score").toString()));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        assertEquals("user=a&score=1", request.getBody().readUtf8());
    }

    @Test
    public void handsBackTheErrorBodyOrAnEmptyObject() throws Exception {
        // A 500 status still hands back its body, while a refused connection, to a port whose
        // socket was already closed, hands back {}.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"error\":1}"));
        assertEquals("{\"error\":1}", post(server.url("/score").toString()));
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals("{}", post("http://127.0.0.1:" + port + "/score"));
    }
}
