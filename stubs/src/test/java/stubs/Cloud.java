// Part of the server stand-in (see StubServer): the reader's cloud notes server (query.php,
// upload.php, download.php, update.php under cloud-service.example/cloud) and its account server
// (login.asp). It keeps, per user and book, the note files (note_type 0 drawn notes, 1 text-page
// notes) and the bookmarks, each with its revision and MD5, and the share state; an upload makes a
// new revision. Accounts, notes and bookmarks start from cloud.json.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Cloud {
    static final String HOST = "cloud-service.example/cloud/";
    /** "user|ssid|kind" (kind: note0, note1, bookmark) -> {content, md5, revision}. */
    public static final Map<String, JSONObject> files = new HashMap<>();
    /** "user|ssid" -> share state. */
    public static final Map<String, Integer> shares = new HashMap<>();
    static JSONArray accounts;

    static void register() throws Exception {
        reset();
        StubServer.routes.put(HOST + "query.php", Cloud::query);
        StubServer.routes.put(HOST + "upload.php", Cloud::upload);
        StubServer.routes.put(HOST + "download.php", Cloud::download);
        StubServer.routes.put(HOST + "update.php", Cloud::update);
        StubServer.routes.put("account.reader.example/login.asp", Cloud::login);
    }

    /** Back to the state of cloud.json. */
    public static synchronized void reset() throws Exception {
        files.clear();
        shares.clear();
        JSONObject seed = StubServer.seed("cloud.json");
        accounts = seed.getJSONArray("accounts");
        JSONArray notes = seed.getJSONArray("notes");
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            put(n.getString("user") + "|" + n.getString("ssid") + "|note" + n.getInt("note_type"), n.getString("content"), n.getInt("revision"));
            shares.put(n.getString("user") + "|" + n.getString("ssid"), n.getInt("share"));
        }
        JSONArray marks = seed.getJSONArray("bookmarks");
        for (int i = 0; i < marks.length(); i++) {
            JSONObject b = marks.getJSONObject(i);
            put(b.getString("user") + "|" + b.getString("ssid") + "|bookmark", b.getString("content"), b.getInt("revision"));
        }
    }

    public static void put(String key, String content, int revision) throws Exception {
        files.put(key, new JSONObject().put("content", content).put("md5", md5(content)).put("revision", revision));
    }

    /** The MD5 the reader gives a text (of its UTF-8 bytes, as a string of ISO-8859-1 characters read from the file). */
    static String md5(String content) throws Exception {
        String asRead = new String(content.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(asRead.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String key(StubServer.Req req) {
        String kind = "1".equals(req.p("up_type")) ? "bookmark" : "note" + ("1".equals(req.p("note_type")) ? "1" : "0");
        return req.p("user_name") + "|" + req.p("ssid") + "|" + kind;
    }

    static Object query(StubServer.Req req) throws Exception {
        if ("1".equals(req.p("query_type"))) {
            JSONArray users = new JSONArray();
            for (Map.Entry<String, Integer> e : shares.entrySet()) {
                if (e.getValue() == 1 && e.getKey().endsWith("|" + req.p("ssid"))) {
                    users.put(new JSONObject().put("user_name", e.getKey().substring(0, e.getKey().indexOf('|'))));
                }
            }
            return new JSONObject().put("result", 0).put("users", users);
        }
        if ("2".equals(req.p("query_type"))) {
            Integer s = shares.get(req.p("user_name") + "|" + req.p("ssid"));
            return new JSONObject().put("result", 0).put("share", s == null ? 0 : s);
        }
        JSONObject f = files.get(key(req));
        return new JSONObject().put("result", 0).put("revision", f == null ? 0 : f.getInt("revision")).put("md5", f == null ? "" : f.getString("md5"));
    }

    /** Stores the body as a new revision; content_md5 is what the reader will compare. */
    static Object upload(StubServer.Req req) throws Exception {
        String key = key(req);
        int revision = files.containsKey(key) ? files.get(key).getInt("revision") + 1 : 1;
        String content = new String(req.body, StandardCharsets.UTF_8);
        files.put(key, new JSONObject().put("content", content).put("md5", req.p("content_md5")).put("revision", revision));
        return new JSONObject().put("result", 0).put("update", 1).put("revision", revision);
    }

    /** A shared note of a user who shares the book, or the reader's own copy when newer than his. */
    static Object download(StubServer.Req req) throws Exception {
        JSONObject f = files.get(key(req));
        boolean send;
        if ("1".equals(req.p("dl_share"))) {
            Integer s = shares.get(req.p("user_name") + "|" + req.p("ssid"));
            send = f != null && s != null && s == 1;
        } else {
            send = f != null && f.getInt("revision") > Integer.parseInt("0" + req.p("local_revison").replaceAll("\\D", ""))
                    && !f.getString("md5").equals(req.p("file_md5"));
        }
        JSONObject reply = new JSONObject().put("result", 0).put("update", send ? 1 : 0).put("revision", f == null ? 0 : f.getInt("revision"));
        return send ? reply.put("content", f.getString("content")) : reply;
    }

    static Object update(StubServer.Req req) throws Exception {
        String key = req.p("user_name") + "|" + req.p("ssid");
        int share = Integer.parseInt(req.p("share"));
        Integer old = shares.put(key, share);
        return new JSONObject().put("result", 0).put("update", old == null || old != share ? 1 : 0);
    }

    /** The reader's account login: result 0 with the user, 1 for a wrong password, 20 for no such user (GB2312). */
    static Object login(StubServer.Req req) throws Exception {
        req.contentType = "text/plain; charset=GB2312";
        JSONObject reply = new JSONObject().put("result", 20);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("username").equals(req.p("UserName"))) {
                reply = a.getString("password").equals(req.p("UserPwd"))
                        ? new JSONObject().put("result", 0).put("username", a.getString("username")).put("hddinfo", req.p("Hddinfo"))
                        : new JSONObject().put("result", 1).put("msg", "wrong password");
            }
        }
        return reply.toString().getBytes(Charset.forName("GB2312"));
    }
}
