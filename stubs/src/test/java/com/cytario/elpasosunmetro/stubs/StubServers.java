package com.cytario.elpasosunmetro.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stands in for every server the app calls: one HTTPS MockWebServer on port 443 of the address that
 * stubs/hosts gives (the names there lead to it) whose certificate names each host, signed by an authority the JVM is told
 * to trust. Each request goes to the Dispatcher of its Host; hosts without one answer 404.
 */
public class StubServers {

    private static final String KEY = "stubs.server.stop";
    private static final Map<String, Dispatcher> hosts = new ConcurrentHashMap<>();
    private static MockWebServer server;
    private static Runnable stop;
    private static TransitBackend transit;

    /**
     * One server per JVM: a second Robolectric sandbox (its own copy of this class) stops the
     * server of the first before taking port 443.
     */
    public static synchronized void start() throws Exception {
        if (server != null && System.getProperties().get(KEY) == stop) return;
        Object other = System.getProperties().get(KEY);
        if (other instanceof Runnable) ((Runnable) other).run();
        // Started before Robolectric adds Conscrypt (in @BeforeClass), the server takes the JDK's TLS, whose first use
        // with Conscrypt present fails (its EC parameters refuse binary curves): set that TLS up now, without Conscrypt.
        if (java.security.Security.getProvider("Conscrypt") == null)
            javax.net.ssl.SSLContext.getDefault().getSocketFactory().createSocket().close();

        String[] names = read("../hosts").replaceAll("#.*|[\\d.]+\\s", " ").trim().split("\\s+");
        HeldCertificate authority = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate.Builder builder = new HeldCertificate.Builder().signedBy(authority);
        for (String name : names) builder.addSubjectAlternativeName(name);
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(builder.build(), authority.certificate()).build();

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stubs", authority.certificate());
        File file = File.createTempFile("stubs", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "stubs".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubs");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        hosts.clear();
        reset();
        hosts.put("bus-times.example", new BusTimesDispatcher());
        hosts.put("go.citybus.example", hosts.get("bus-times.example"));
        hosts.put("maps.googleapis.com", new GoogleApiDispatcher());
        hosts.put("omi.zonarsystems.net", new ZonarDispatcher());
        hosts.put("apitest.authorize.net", new AuthorizeNetDispatcher());

        MockWebServer mock = new MockWebServer();
        mock.useHttps(certificates.sslSocketFactory(), false);
        mock.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                Dispatcher dispatcher = hosts.get(String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", ""));
                return dispatcher == null ? fail(404, "No server for this host") : dispatcher.dispatch(request);
            }
        });
        mock.start(InetAddress.getByName(names[0]), 443); // the address stubs/hosts gives
        server = mock;
        stop = () -> {
            try {
                mock.shutdown();
            } catch (Exception ignored) {
            }
        };
        System.getProperties().put(KEY, stop);
    }

    /** Starts the transit backend afresh from stubs/data: users, tickets, payments, records. */
    public static synchronized void reset() {
        transit = new TransitBackend();
        for (String name : new String[]{"transit-app.example", "transitapp.example", "app.example", "app-host.example"})
            hosts.put(name, transit);
    }

    /** The Dispatcher serving a host, for tests to read what it recorded. */
    public static Dispatcher dispatcher(String host) {
        return hosts.get(host);
    }

    /** The backend of transit-app.example, transitapp.example, app.example and app-host.example. */
    public static TransitBackend transit() {
        return transit;
    }

    /** A file of stubs/data (the working directory is the project root). */
    public static String read(String name) {
        try {
            return new String(Files.readAllBytes(new File("stubs/data", name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request body as text, left unread for others. */
    static String body(RecordedRequest request) {
        return request.getBody().clone().readUtf8();
    }

    /** Fields of a query string or a form body. */
    static Map<String, String> fields(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    static Map<String, String> query(RecordedRequest request) {
        String path = request.getPath();
        return fields(path.contains("?") ? path.substring(path.indexOf('?') + 1) : "");
    }

    static MockResponse reply(int code, String type, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body);
    }

    static MockResponse json(Object body) {
        return reply(200, "application/json", body.toString());
    }

    static MockResponse fail(int code, String message) {
        return reply(code, "application/json", "{\"status\":\"fail\",\"message\":" + org.json.JSONObject.quote(message) + "}");
    }
}
