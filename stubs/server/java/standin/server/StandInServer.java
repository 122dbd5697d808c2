// Stand-in for the app's backend and Google's web services: a small local HTTP server keeping the state in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's API (android/..., Maps/ambil_taksi, paygate/doku_charge), the test-only driver side
 * (stub/...), Google's web services (maps/api/...) and images (gambar/...). GET and POST are treated alike:
 * parameters come from the query string and from a form-urlencoded body. API paths always answer HTTP 200
 * with a JSON object; unknown paths answer 404.
 */
public class StandInServer {

    /** The live state: seed.json as loaded, then changed by the requests. */
    static JSONObject state;

    private static StandInServer running;
    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;

    private StandInServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts a server on the port with a fresh seed state; a server already running is stopped first. */
    public static synchronized StandInServer start(int port) {
        stop();
        System.setProperty("java.awt.headless", "true");
        // A web server sends each reply at once; without this the body waits for the client's delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        reset();
        try {
            running = new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** Reloads seed.json, dropping every change made since. */
    public static synchronized void reset() {
        try {
            state = new JSONObject(new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load seed.json", e);
        }
    }

    /** System property standin.seed, else stubs/server/seed.json in the working folder or one above it. */
    private static Path seedFile() {
        String prop = System.getProperty("standin.seed");
        if (prop != null) return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.exists(p)) return p;
        }
        return Paths.get("stubs/server/seed.json");
    }

    private void serve(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().toString();
        int qm = uri.indexOf('?');
        String path = (qm < 0 ? uri : uri.substring(0, qm)).replaceAll("/+", "/").replaceAll("^/|/$", "");
        Map<String, String> params = new HashMap<>();
        form(qm < 0 ? null : uri.substring(qm + 1), params);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String host = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(path, params, "http://" + (host != null ? host : "127.0.0.1:" + port));
        Object out;
        synchronized (StandInServer.class) {
            try {
                if (path.startsWith("maps/api/")) out = GoogleMaps.handle(r);
                else if (path.startsWith("gambar/")) out = image(path);
                else out = Backend.handle(r);
            } catch (Exception e) {
                out = o("success", "0", "message", "Server error: " + e);
            }
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = body.length > 0 && body[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
        } else {
            if (out == null) {
                code = 404;
                out = o("success", "0", "message", "Not found: /" + path);
            }
            body = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A photo stored by cek_profile is served as uploaded; any other image path gets a generated picture. */
    private static byte[] image(String path) throws JSONException {
        JSONObject uploads = state.getJSONObject("uploads");
        if (uploads.has(path)) return Base64.getDecoder().decode(uploads.getString(path));
        return GoogleMaps.png(64, 64, 0x404040 | (path.hashCode() & 0xBFBFBF));
    }

    /** One request: its path without slashes at the ends, its parameters and the server's own address. */
    static class Req {
        final String path;
        final Map<String, String> p;
        final String base;

        Req(String path, Map<String, String> p, String base) {
            this.path = path;
            this.p = p;
            this.base = base;
        }

        /** The parameter's value, trimmed, or "" when absent. */
        String q(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        /** A stored relative path as an absolute URL on this server; "null" for none. */
        String abs(String rel) {
            if (rel == null || rel.isEmpty()) return "null";
            return rel.startsWith("http") ? rel : base + "/" + rel;
        }
    }

    // ---- small helpers on the JSON state ----

    /** A JSON object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    /** The objects of a top-level array of the state. */
    static List<JSONObject> list(String name) throws JSONException {
        JSONArray a = state.getJSONArray(name);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** The first object of a top-level array whose key matches the value (case ignored), or null. */
    static JSONObject find(String name, String key, String value) throws JSONException {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject j : list(name)) if (value.equalsIgnoreCase(j.optString(key))) return j;
        return null;
    }

    /** Removes the given objects from a top-level array. */
    static void remove(String name, List<JSONObject> gone) throws JSONException {
        JSONArray a = state.getJSONArray(name);
        for (int i = a.length() - 1; i >= 0; i--) if (gone.contains(a.getJSONObject(i))) a.remove(i);
    }

    /** The next number of a counter in the state's "next" object. */
    static int next(String counter) throws JSONException {
        JSONObject n = state.getJSONObject("next");
        int v = n.getInt(counter);
        n.put(counter, v + 1);
        return v;
    }
}
