// Stand-in for the app's own servers (not reachable here): a small HTTP server on this machine, on the JDK's
// com.sun.net.httpserver. Where the real server hands back stored content it answers each path from the file that
// its data folder holds for that path (<path>.json, or the file itself for media); where the answer depends on what
// clients send or sent before, a Handler of this package computes it. It keeps every request that clients send it.
// The app is pointed at it by the system property "solat.server.url".
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalServer {
    public static final String URL_PROPERTY = "solat.server.url";
    /** The address (host:port) of the same server over TLS, for the hosts the app reaches only by https. */
    public static final String TLS_PROPERTY = "solat.server.tls";
    static final Gson GSON = new Gson();

    /** One request as the client sent it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers;
        /** The body's bytes as sent (a multipart upload's files are binary). */
        public byte[] bytes;

        Received(String method, String path, String query, String body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** A parameter from the query, a form body (not a multipart one) or the top level of a JSON body; null when absent. */
        public String param(String name) {
            String v = form(query).get(name);
            if (v == null && !String.valueOf(headers.get("content-type")).startsWith("multipart/")) v = form(body).get(name);
            if (v == null && body != null && body.trim().startsWith("{")) {
                JsonElement e = json().get(name);
                v = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v;
        }

        /** The page a list request asks for: the one its uPref names on a "more" request (firstReq false), else 0. */
        public int page() {
            JsonObject json = json();
            JsonObject sent = json.has("uPref") && json.get("uPref").isJsonObject() ? json.getAsJsonObject("uPref") : null;
            return "false".equals(param("firstReq")) && sent != null && sent.has("page") ? sent.get("page").getAsInt() : 0;
        }

        /** The body as a JSON object (empty when it is none). */
        public JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body == null || body.isEmpty() ? "{}" : body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        private static Map<String, String> form(String s) {
            Map<String, String> out = new LinkedHashMap<>();
            if (s == null || s.isEmpty() || s.trim().startsWith("{")) return out;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return out;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object value) {
            String s = value instanceof String ? (String) value : GSON.toJson(value);
            return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int code, String msg) {
            JsonObject o = new JsonObject();
            o.addProperty("status", code);
            o.addProperty("msg", msg);
            return new Response(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Computes the answers of the paths it owns from the request and what it keeps; null for a path not its own. */
    public interface Handler {
        Response handle(Received request) throws IOException;
    }

    private final HttpServer server;
    private final HttpServer tls;
    private final File dataDir;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Handler> handlers = new ArrayList<>();

    private LocalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // one handler a part of the server, each keeping its own state for the life of this server
        handlers.add(new QuranHandler(dataDir));
        handlers.add(new MediaLinks(dataDir));
        handlers.add(new ExchangeRateHandler(dataDir));
        handlers.add(new QiblatThemeHandler(this));
        handlers.add(new FeedbackHandler(this));
        handlers.add(new UserHandler());
        handlers.add(new DeviceHandler());
        handlers.add(new PushHandler());
        handlers.add(new NotificationHandler(this));
        handlers.add(new VersionHandler());
        handlers.add(new WalletHandler());
        handlers.add(new PrayTimeHandler(dataDir));
        handlers.add(new PlacesHandler(dataDir));
        handlers.add(new AdzanHandler(dataDir));
        handlers.add(new GreetingCardHandler(this));
        handlers.add(new DirectoryHandler(dataDir));
        handlers.add(new AuthorHandler(dataDir, this));
        handlers.add(new CommentHandler(dataDir));
        handlers.add(new SearchHandler(dataDir));
        handlers.add(new CommunityHandler(dataDir));
        handlers.add(new PostsHandler(dataDir, this));
        handlers.add(new FacebookGraphHandler());
        server.createContext("/", this::handle);
        server.start();
        tls = Tls.server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        tls.createContext("/", this::handle);
        tls.start();
    }

    /** Starts a server on a free loopback port answering from dataDir, and points the app at it. */
    public static LocalServer start(File dataDir) throws IOException {
        LocalServer s = new LocalServer(dataDir);
        System.setProperty(URL_PROPERTY, s.url());
        System.setProperty(TLS_PROPERTY, "127.0.0.1:" + s.tls.getAddress().getPort());
        return s;
    }

    /** Starts on the data folder named by "solat.server.data", by default stubs/server-data. */
    public static LocalServer start() throws IOException {
        return start(new File(System.getProperty("solat.server.data", "stubs/server-data")));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File dataDir() {
        return dataDir;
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

    /** The first handler of the given type, for a test that sets the state a client could not set. */
    public <T extends Handler> T handler(Class<T> type) {
        for (Handler h : handlers) {
            if (type.isInstance(h)) return type.cast(h);
        }
        return null;
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        if (url().equals(System.getProperty(URL_PROPERTY))) System.clearProperty(URL_PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        java.net.URI uri = exchange.getRequestURI(); // "//a/b" parses as authority a: a server merges the slashes
        String path = ((uri.getScheme() == null && uri.getAuthority() != null ? uri.getAuthority() : "") + uri.getPath()).replaceAll("^/+|/+$", "");
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        Received request = new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                body, headers);
        request.bytes = raw;
        received.add(request);
        Response response = null;
        try {
            for (Handler h : handlers) {
                response = h.handle(request);
                if (response != null) break;
            }
        } catch (RuntimeException e) {
            response = Response.status(500, String.valueOf(e));
        }
        if (response == null) response = fromFile(path);
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response.body);
        }
    }

    private Response fromFile(String path) throws IOException {
        File json = new File(dataDir, path + ".json");
        if (json.isFile()) return new Response(200, "application/json; charset=utf-8", Files.readAllBytes(json.toPath()));
        File media = new File(dataDir, path);
        if (media.isFile()) {
            String type = Files.probeContentType(media.toPath());
            return new Response(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(media.toPath()));
        }
        return Response.status(404, "no data for " + path);
    }
}
