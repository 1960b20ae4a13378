// Stand-in for the app's own servers (not reachable here): a small HTTP server on this machine, on the JDK's
// com.sun.net.httpserver. It answers each path from the JSON file that its data folder holds for that path and
// keeps every request that clients send it. The app is pointed at it by the system property "solat.server.url".
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalServer {
    public static final String URL_PROPERTY = "solat.server.url";

    /** One request as the client sent it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private LocalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port answering from dataDir, and points the app at it. */
    public static LocalServer start(File dataDir) throws IOException {
        LocalServer s = new LocalServer(dataDir);
        System.setProperty(URL_PROPERTY, s.url());
        return s;
    }

    /** Starts on the data folder named by "solat.server.data", by default stubs/server-data. */
    public static LocalServer start() throws IOException {
        return start(new File(System.getProperty("solat.server.data", "stubs/server-data")));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received for a path (without its leading slash). */
    public List<Received> received(String path) {
        List<Received> out = new ArrayList<>();
        for (Received r : received()) {
            if (r.path.equals(path)) out.add(r);
        }
        return out;
    }

    public void stop() {
        server.stop(0);
        if (url().equals(System.getProperty(URL_PROPERTY))) System.clearProperty(URL_PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
        File file = new File(dataDir, path + ".json");
        int code = file.isFile() ? 200 : 404;
        byte[] out = file.isFile() ? Files.readAllBytes(file.toPath())
                : ("{\"status\":404,\"msg\":\"no data for " + path + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
