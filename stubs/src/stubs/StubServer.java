package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend servers (not a library stand-in): one plain-Java HTTP and HTTPS server on
 * 127.0.0.1:80 and :443 that answers every host name in stubs/hosts (the app's REST hosts, its media hosts,
 * AWS S3 and Cognito). State lives in memory in {@link Backend}, seeded from stubs/data.json; each reply is
 * computed from that state and the request. Test class path only: the tests' harness and the start command
 * call {@link #ensureRunning()}; {@code java stubs.StubServer} runs it alone.
 */
public final class StubServer {
    private static boolean running;

    public static void main(String[] args) {
        ensureRunning();
    }

    /** Starts the server once per JVM; if another JVM or sandbox already serves port 443, reuses that one. */
    public static synchronized void ensureRunning() {
        if (running) {
            return;
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
            if (!answersPing()) {
                throw new IllegalStateException("port 80/443 taken by another program", e);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
        running = true;
    }

    /** The loopback address the hosts file points at (-Dstubs.address; 127.0.0.1 unless another is set). */
    public static String address() {
        return System.getProperty("stubs.address", "127.0.0.1");
    }

    /** The key store is the trust store file; the JDK's own TLS would clash with Robolectric's Conscrypt. */
    private static SSLContext tls() throws Exception {
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    private static boolean answersPing() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address() + "/__stub/ping").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            Request req = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders(), ex.getRequestBody().readAllBytes(),
                    ex.getRemoteAddress().getAddress().getHostAddress());
            Reply reply = Backend.get().answer(req);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 || "HEAD".equals(req.method) ? -1 : reply.body.length);
            if (reply.body.length > 0 && !"HEAD".equals(req.method)) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = ("stub error: " + e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** One request as the handlers see it: form fields and query parameters merged into {@link #params}. */
    public static final class Request {
        public final String method, host, path, contentType, remoteAddress;
        public final Map<String, java.util.List<String>> headers;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(String method, String host, String path, String query, String contentType,
                Map<String, java.util.List<String>> headers, byte[] body, String remoteAddress) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.contentType = contentType == null ? "" : contentType;
            this.headers = headers;
            this.body = body;
            this.remoteAddress = remoteAddress;
            parseForm(query, params);
            if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        public String header(String name) {
            for (Map.Entry<String, java.util.List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** A reply; JSON and text always say charset=utf-8 (Volley reads ISO-8859-1 otherwise). */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
