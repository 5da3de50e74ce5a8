package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in for the app's content servers, which can't be had here: a small HTTPS file server on
 * this machine. The build maps the hosts the app fetches from to 127.0.0.1 and makes the key
 * store; this serves stubs/content/HOST/PATH for https://HOST/PATH, with a Last-Modified header
 * taken from the file, and 404 for anything else. Surefire starts it as a JUnit listener before
 * the tests (and the start command) run.
 */
public class ContentServer extends RunListener {

    private static HttpsServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start(Paths.get(System.getProperty("contentserver.root")),
                System.getProperty("contentserver.keystore"),
                System.getProperty("contentserver.password").toCharArray(),
                Integer.parseInt(System.getProperty("contentserver.port", "443")));
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        server.stop(0);
    }

    static void start(final Path root, String keyStoreFile, char[] password, int port) throws Exception {
        // The JDK's own TLS, whatever provider Robolectric puts first for the app.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, while its own providers still answer for EC
        // parameters: Robolectric later puts Conscrypt first, which can't build them.
        ssl.createSSLEngine();

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Path file = root.resolve(host).resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root.resolve(host)) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
        exchange.getResponseHeaders().set("Last-Modified",
                httpDate.format(new Date(Files.getLastModifiedTime(file).toMillis())));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".m3u")) return "audio/x-mpegurl";
        if (name.endsWith(".png")) return "image/png";
        return "audio/wav";
    }
}
