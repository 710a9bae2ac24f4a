// Part of the server stand-in (see StubServer): the book files the shelf downloads (books.json) and
// the upload target, whose uploads are served back under /books/<name>.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Books {

    /** The files served, by path. */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** While set, file requests wait for it (a slow network), at most 10 s. */
    public static volatile CountDownLatch hold;

    static void register() throws Exception {
        JSONArray list = StubServer.seed("books.json").getJSONArray("files");
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            put(f.getString("path"), f.getString("text").getBytes(StandardCharsets.UTF_8));
        }
        StubServer.routes.put("/books/upload", req -> {
            if (!"POST".equals(req.method) || req.p("name").isEmpty()) {
                req.status = 400;
                return "POST a file with ?name=";
            }
            put("/books/" + req.p("name"), req.body);
            return new JSONObject().put("result", 1).put("url", "/books/" + req.p("name"));
        });
    }

    static void put(String path, byte[] content) {
        files.put(path, content);
        StubServer.routes.put(path, req -> {
            CountDownLatch gate = hold;
            if (gate != null) {
                gate.await(10, TimeUnit.SECONDS);
            }
            byte[] body = files.get(req.path);
            if (body == null) {
                req.status = 404;
                return "no file " + req.path;
            }
            req.contentType = "application/octet-stream";
            return body;
        });
    }
}
