package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: one HTTP server on 127.0.0.1 answering every host the app calls
 * (www.service.example, www.game-server.example, www.appserver.example, the conversion servers
 * convert1..10.converter.example and the file links it hands out), dispatching by path and
 * "action". Point the host names at it with -Djdk.net.hosts.file=stubs/hosts.
 * Start: main [port] (default 80, or -Dbackend.port), data file -Dbackend.data
 * (default stubs/server/data.json); tests call start(port) / stop().
 */
public final class BackendServer {

    private static HttpServer server;
    private static ExecutorService pool;
    static Store store;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 80);
        System.out.println("backend listening on 127.0.0.1:" + start(port));
    }

    /** Starts with fresh state from the data file; returns the bound port (0 picks a free one). */
    public static synchronized int start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("backend.data", "stubs/server/data.json")));
    }

    public static synchronized int start(int port, Path data) throws IOException {
        stop();
        store = Store.load(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            Reply r;
            try {
                r = route(new Call(ex));
            } catch (Fail f) {
                r = Reply.status(f.code);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = Reply.status(500);
            }
            r.send(ex);
        } catch (IOException e) {
            System.err.println("backend: " + e);
        } finally {
            ex.close();
        }
    }

    private static Reply route(Call c) throws IOException {
        String p = c.path;
        if (p.startsWith("/convert")) return Converter.handle(c);
        Store s = store;
        synchronized (s) {
            if (p.startsWith("/files/")) return Images.file(s, c);
            switch (p) {
                case "/api/users": return Users.handle(s, c);
                case "/api/users/message": return Users.messages(s, c);
                case "/api/premiumPing": return Users.ping(s, c);
                case "/api/cartoon": return Cartoons.handle(s, c);
                case "/api/event": return Cartoons.events(s, c);
                case "/api/consumable": return Shop.consumable(s, c);
                case "/api/consumable/redeem": return Shop.redeem(s, c);
                case "/api/packs": return Shop.packs(s, c);
                case "/api/image/packs": return Images.packImages(s, c);
                case "/api/image": return Images.artworks(s, c);
                default:
                    if (p.startsWith("/api/image/")) return Images.artwork(s, c);
            }
        }
        throw new Fail(404);
    }

    /** The KafshKey header, Base64 of "email:secret", as {email, secret}; 1401 when unreadable. */
    static String[] key(Call c) {
        String h = c.ex.getRequestHeaders().getFirst("KafshKey");
        if (h == null) throw new Fail(1401);
        String plain;
        try {
            plain = new String(Base64.getDecoder().decode(h.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(1401);
        }
        int colon = plain.indexOf(':');
        if (colon <= 0) throw new Fail(1401);
        return new String[]{plain.substring(0, colon), plain.substring(colon + 1)};
    }

    /** An anonymous call: any e-mail, empty secret allowed, but the header must be readable. */
    static void anonymous(Call c) {
        key(c);
    }

    /** The calling account; its secret must be its serverKey or its password, else 1401. */
    static Store.Account user(Store s, Call c) {
        String[] k = key(c);
        Store.Account a = s.account(k[0]);
        if (a == null || k[1].isEmpty() || !(k[1].equals(a.serverKey) || k[1].equals(a.password))) {
            throw new Fail(1401);
        }
        return a;
    }

    /** Ends a request with a status and no body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    static final class Call {
        final HttpExchange ex;
        final String method, path, host;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.toLowerCase().replaceFirst(":\\d+$", "");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String q(String name) {
            return query.get(name);
        }

        String action() {
            return query.getOrDefault("action", "");
        }

        String contentType() {
            return ex.getRequestHeaders().getFirst("Content-Type");
        }

        /** The body as a JSON object; 1405 when it is not one. */
        Map<String, Object> json() {
            try {
                return Json.object(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(1405);
            }
        }
    }

    static final class Reply {
        int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(Object o) {
            return new Reply(200, "text/plain; charset=UTF-8", String.valueOf(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] b) {
            return new Reply(200, type, b);
        }

        static Reply status(int code) {
            return new Reply(code, null, new byte[0]);
        }

        Reply with(int code) {
            status = code;
            return this;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        void send(HttpExchange ex) throws IOException {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }
}
