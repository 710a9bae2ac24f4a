// Stand-in for every server the app names (passport, MOOC, course portal, school list, ...): one
// com.sun.net.httpserver server on port 80 of this machine; stubs/hosts maps the code's host names here.
// It answers only the calls the app makes, from seed.json beside it and the state the app's posts change.
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** One request: host without port, path, query and form parameters, cookies. */
    public static class Req {
        public String method, host, path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public final Map<String, String> setCookies = new HashMap<>();
        /** Request headers (names in any case), and the headers to send with the reply. */
        public Headers headers;
        public final Map<String, String> replyHeaders = new HashMap<>();
        public byte[] body;
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    public interface Route {
        Object answer(Req req) throws Exception;
    }

    private static HttpServer server;
    /** Routes by "host/path" or, for any host, by "/path". */
    public static final Map<String, Route> routes = new HashMap<>();
    public static JSONObject data;

    public static synchronized void start() throws Exception {
        if (server != null) {
            // Robolectric's media player forgets the served files after each test: tell it again.
            Media.playable();
            return;
        }
        data = seed("seed.json");
        try {
            // Bound where stubs/hosts (-Djdk.net.hosts.file) points the code's host names.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("passport2.vendor.example"), 80), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        Passport.register();
        Books.register();
        PathServer.register();
        Reader.register();
        Cloud.register();
        Mooc.register();
        Media.register();
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /** Seed data of one part of the server, from a file beside seed.json. */
    public static JSONObject seed(String file) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream(file)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static JSONArray list(String name) throws JSONException {
        return data.getJSONArray(name);
    }

    public static JSONObject find(String list, String key, Object value) throws JSONException {
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(a.getJSONObject(i).opt(key)))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        req.path = ex.getRequestURI().getPath();
        parse(ex.getRequestURI().getRawQuery(), req.params);
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(in, StandardCharsets.UTF_8), req.params);
        }
        req.body = in;
        req.headers = ex.getRequestHeaders();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";\\s*")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    req.cookies.put(c.substring(0, eq), c.substring(eq + 1));
                }
            }
        }
        Route route = routes.get(req.host + req.path);
        if (route == null) {
            route = routes.get(req.path);
        }
        byte[] out;
        try {
            Object answer;
            if (route == null) {
                req.status = 404;
                answer = "no route " + req.host + req.path;
            } else {
                synchronized (StubServer.class) {
                    answer = route.answer(req);
                }
            }
            out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            req.status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        for (Map.Entry<String, String> c : req.setCookies.entrySet()) {
            ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
        }
        for (Map.Entry<String, String> h : req.replyHeaders.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", req.contentType);
        ex.sendResponseHeaders(req.status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
