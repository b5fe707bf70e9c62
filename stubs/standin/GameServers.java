/*
 * Stand-in for the game's servers, which can't be had here. One MockWebServer on this machine is
 * the HTTPS proxy that the app's requests take: it sets https.proxyHost and https.proxyPort to
 * itself, and javax.net.ssl.trustStore to a file with its certificate for both hosts.
 * api.example answers GET /game/speed from the table stubs/speed.txt (false for a pair it doesn't
 * hold); app.example serves the pages in stubs/app.example/, 404 for a page it doesn't hold.
 */
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class GameServers extends Dispatcher implements Closeable {

    private static final String[] PROPERTIES = {"https.proxyHost", "https.proxyPort",
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    /** speed_status by "app_id agent_id", as stubs/speed.txt holds it. */
    public final Map<String, Boolean> speed = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public GameServers() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/speed.txt"))) {
            String[] fields = line.split("\t");
            speed.put(fields[0] + " " + fields[1], Boolean.parseBoolean(fields[2]));
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("api.example")
                .addSubjectAlternativeName("app.example")
                .build();
        File trustStore = File.createTempFile("stubs", ".p12");
        trustStore.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("stubs", certificate.certificate());
        try (OutputStream out = new FileOutputStream(trustStore)) {
            keyStore.store(out, "stubs".toCharArray());
        }
        server.setDispatcher(this);
        server.setProtocolNegotiationEnabled(false);
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), true);
        server.start();
        String[] values = {server.getHostName(), String.valueOf(server.getPort()),
                trustStore.getPath(), "stubs", "PKCS12"};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            return peek();
        }
        String host = request.getHeader("Host");
        HttpUrl url = request.getRequestUrl();
        if (host.equals("api.example") && url.encodedPath().equals("/game/speed")) {
            Boolean status = speed.get(url.queryParameter("app_id") + " " + url.queryParameter("agent_id"));
            return new MockResponse().setBody("{\"data\":{\"speed_status\":" + Boolean.TRUE.equals(status) + "}}");
        }
        File page = new File("stubs/" + host + url.encodedPath());
        try {
            return new MockResponse().setBody(new String(Files.readAllBytes(page.toPath()), "UTF-8"));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(404);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }
}
