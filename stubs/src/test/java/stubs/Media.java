// Part of the server stand-in (see StubServer): the video host (media files, series and audio lists) and the
// MOOC player services (subtitles, in-video quizzes, progress reports checking enc, verify codes, lag complaints),
// from media.json; and what the device's media player (Robolectric's ShadowMediaPlayer) knows of the files.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Serves the video host's and player's routes, and feeds Robolectric's media player, from one
 * shared seed. register must run first: it loads data from media.json, puts each handler into
 * StubServer.routes under its host and path, and only then installs the media-info provider that
 * reads data. Each handler takes a StubServer.Req, sets its contentType or status where the
 * default won't do, and returns the body. video and find look rows up by exact string match, and
 * video throws for an unknown id. A progress report passes three gates in order: the user and enc
 * must match; a video with a verify code stays challenged until unlock records that user and
 * object; only then is the report logged and the best playing time kept in watched.
 */
public class Media {
    static final String MOOC = "mooc.vendor.example", VIDEO = "www.video-host.example";
    static final String SALT = "ENC_SALT_PLACEHOLDER";
    static JSONObject data;
    /** Progress reports taken, in order: "objectid isdrag playingTime". */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** Lag complaints taken: "phone address". */
    public static final List<String> complaints = Collections.synchronizedList(new ArrayList<String>());
    static final Map<String, Integer> watched = new HashMap<>();
    static final Set<String> unlocked = new HashSet<>();

    static void register() throws Exception {
        data = StubServer.seed("media.json");
        JSONArray files = data.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            StubServer.routes.put(VIDEO + "/media/" + f.getString("name"), req -> file(req, f));
        }
        StubServer.routes.put(VIDEO + "/iphone/getdata.aspx", Media::getdata);
        StubServer.routes.put(MOOC + "/richvideo/subtitle", req -> new JSONObject().put("data", new JSONArray(
                video("mid", req.p("mid")).has("subtitle") ? Arrays.asList(new JSONObject().put("url",
                        "http://" + MOOC + "/richvideo/subtitle.srt?mid=" + req.p("mid"))) : Arrays.asList())));
        StubServer.routes.put(MOOC + "/richvideo/subtitle.srt", req -> {
            req.contentType = "text/plain; charset=utf-8";
            return video("mid", req.p("mid")).getString("subtitle");
        });
        StubServer.routes.put(MOOC + "/richvideo/initdatawithviewer",
                req -> new JSONObject().put("data", video("mid", req.p("mid")).optJSONArray("quiz")));
        StubServer.routes.put(MOOC + "/multimedia/log", Media::report);
        StubServer.routes.put(MOOC + "/multimedia/unlock", Media::unlock);
        StubServer.routes.put(MOOC + "/multimedia/verifycode.png", Media::codeImage);
        StubServer.routes.put(MOOC + "/erya/savephone", Media::complain);
        playable();
    }

    /** Tells the device's media player the length of each file served here, under any URL or local path ending in its name. */
    static void playable() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")).replaceFirst("[?#].*", "");
            JSONObject f = find(data.optJSONArray("files"), "name", name.substring(name.lastIndexOf('/') + 1));
            return f == null ? null : new ShadowMediaPlayer.MediaInfo(f.optInt("duration"), 100);
        });
    }

    /** The file's bytes, from the offset of a "Range: bytes=N-" header on. */
    static Object file(StubServer.Req req, JSONObject f) throws Exception {
        int size = f.getInt("size"), from = 0;
        String range = req.headers.getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            req.status = 206;
        }
        byte[] out = new byte[size - from];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((from + i) % 251);
        }
        req.contentType = "application/octet-stream";
        return out;
    }

    /** The iphone API: a series as XML (search) or JSON (series), or a page of an audio series (audio). */
    static Object getdata(StubServer.Req req) throws Exception {
        if ("audio".equals(req.p("action"))) {
            JSONObject a = find(data.getJSONArray("audio"), "dxid", req.p("dxid"));
            int count = Integer.parseInt(req.p("count")), page = Integer.parseInt(req.p("page"));
            int n = a.getInt("episodes");
            JSONArray result = new JSONArray();
            for (int k = (page - 1) * count + 1; k <= Math.min(n, page * count); k++) {
                result.put(new JSONObject().put("id", a.getString("dxid") + "-" + k).put("name", "" + k)
                        .put("url", "http://" + VIDEO + "/media/" + a.getString("file") + "?ep=" + k));
            }
            return new JSONObject().put("totalPages", (n + count - 1) / count).put("page", page).put("result", result);
        }
        JSONObject s = find(data.getJSONArray("series"), "sid", req.p("sid"));
        JSONArray items = s.getJSONArray("items");
        if ("search".equals(req.p("action"))) {
            req.contentType = "text/xml; charset=utf-8";
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><videos>");
            int count = Integer.parseInt(req.p("count")), from = Integer.parseInt(req.p("page")) * count;
            for (int i = from; i < items.length() && i < from + count; i++) {
                JSONObject it = items.getJSONObject(i);
                xml.append("<video><id>").append(it.getString("id")).append("</id><title>").append(it.getString("title"))
                        .append("</title><series>").append(s.getString("title")).append("</series><seriesid>")
                        .append(s.getString("sid")).append("</seriesid><owner>").append(it.getString("owner"))
                        .append("</owner><url>http://" + VIDEO + "/media/").append(it.getString("file")).append("</url></video>");
            }
            return xml.append("</videos>");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            String url = "http://" + VIDEO + "/media/" + it.getString("file");
            result.put(new JSONObject().put("id", it.getString("id")).put("title", it.getString("title"))
                    .put("series", s.getString("title")).put("seriesid", s.getString("sid")).put("owner", it.getString("owner"))
                    .put("cateid", "").put("coverurl", "").put("score", "0").put("scorecount", "0").put("playtimes", "0")
                    .put("m3u8", url).put("mp4", url));
        }
        return new JSONObject().put("canDownload", s.optBoolean("canDownload")).put("result", result);
    }

    /** A progress report: refused (403) when its enc doesn't match; challenged while the video asks a verify code. */
    static Object report(StubServer.Req req) throws Exception {
        JSONObject v = video("objectid", req.p("objectId"));
        String user = req.p("userid");
        int played = Integer.parseInt(req.p("playingTime")), duration = v.getInt("duration");
        String enc = md5("[" + req.p("clazzId") + "][" + user + "][" + req.p("jobid") + "][" + req.p("objectId") + "]["
                + played * 1000 + "][" + SALT + "][" + duration * 1000 + "][" + req.p("clipTime") + "]");
        if (StubServer.find("users", "userid", user) == null || !enc.equals(req.p("enc"))) {
            req.status = 403;
            return "bad enc";
        }
        String key = user + "/" + req.p("objectId");
        if (v.has("verify") && !unlocked.contains(key)) {
            String q = "objectid=" + req.p("objectId") + "&userid=" + user;
            return new JSONObject().put("error", "verify").put("error_description", "Type the code in the picture")
                    .put("unlock_form_path", "http://" + MOOC + "/multimedia/unlock?" + q).put("unlock_form_ucodename", "ucode")
                    .put("verify_png_path", "http://" + MOOC + "/multimedia/verifycode.png?" + q);
        }
        reports.add(req.p("objectId") + " " + req.p("isdrag") + " " + played);
        int best = Math.max(played, watched.getOrDefault(key, 0));
        watched.put(key, best);
        return new JSONObject().put("isPassed", best >= duration).put("playingTime", best);
    }

    static Object unlock(StubServer.Req req) throws Exception {
        if (!req.p("ucode").equals(video("objectid", req.p("objectid")).optString("verify"))) {
            return new JSONObject().put("error", "verify").put("error_description", "Wrong code");
        }
        unlocked.add(req.p("userid") + "/" + req.p("objectid"));
        return new JSONObject().put("status", true);
    }

    /** The verify code drawn as seven-segment digits. */
    static Object codeImage(StubServer.Req req) throws Exception {
        String code = video("objectid", req.p("objectid")).getString("verify");
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        BufferedImage image = new BufferedImage(16 * code.length() + 4, 26, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int d = 0; d < code.length(); d++) {
            for (int s = 0; s < 7; s++) {
                if ((segments[code.charAt(d) - '0'] >> s & 1) == 1) {
                    g.fillRect(4 + 16 * d + rects[s][0], 2 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        req.contentType = "image/png";
        return out.toByteArray();
    }

    static Object complain(StubServer.Req req) throws Exception {
        if (!req.p("phone").matches("1\\d{10}") || req.p("address").isEmpty()
                || StubServer.find("users", "userid", req.p("userid")) == null) {
            return "fail";
        }
        complaints.add(req.p("phone") + " " + req.p("address"));
        return "success";
    }

    static JSONObject video(String key, String value) throws Exception {
        JSONObject v = find(data.getJSONArray("videos"), key, value);
        if (v == null) {
            throw new IllegalArgumentException("no video " + key + "=" + value);
        }
        return v;
    }

    static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.optJSONObject(i).optString(key))) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
