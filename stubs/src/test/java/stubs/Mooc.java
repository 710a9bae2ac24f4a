// Part of the server stand-in (see StubServer): the MOOC server's courses, classes, chapters and cards
// with each user's study progress and chapter notes (seeded from mooc.json), the visit log, the
// homework count and the passport's one-client-at-a-time check.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Mooc {
    public static JSONObject db;
    /** Times each "userid/clazzid/knowledgeid" was studied. */
    static final Map<String, Integer> studied = new HashMap<>();
    /** Visits of each "uid/courseId/classId". */
    public static final Map<String, Integer> visits = new HashMap<>();
    /** The page-client version of each user: the client that asked last holds the newest. */
    static final Map<String, Integer> versions = new HashMap<>();

    static void register() throws Exception {
        db = StubServer.seed("mooc.json");
        StubServer.routes.put("/gas/clazz", Mooc::myClasses);
        StubServer.routes.put("/gas/course", req -> req.p("id").isEmpty() ? taught(req) : profile(req));
        StubServer.routes.put("/gas/knowledge", req -> req.p("id").isEmpty() ? statuses(req) : chapter(req));
        StubServer.routes.put("/job/submitstudy", Mooc::submitStudy);
        StubServer.routes.put("/knowledge/marg", Mooc::attachmentSetting);
        StubServer.routes.put("/gas/note", Mooc::note);
        StubServer.routes.put("/mobilenote/saveClazzNote", Mooc::saveNote);
        StubServer.routes.put("/log/setlog", req -> {
            visits.merge(req.p("uid") + "/" + req.p("courseId") + "/" + req.p("classId"), 1, Integer::sum);
            return ok(true, "");
        });
        StubServer.routes.put("ptr.learn.example/android/toDoAndPending", Mooc::homework);
        StubServer.routes.put("passport2.vendor.example/api/mobile-version", req -> {
            int v = versions.merge(req.p("uid"), 1, Integer::sum);
            return new JSONObject().put("version", String.valueOf(v));
        });
        StubServer.routes.put("passport2.vendor.example/api/monitor-version", req -> {
            boolean current = req.p("version").equals(String.valueOf(versions.get(req.p("uid"))));
            return ok(current, current ? "" : "another client");
        });
    }

    static JSONArray rows(String table, String key, String value) throws Exception {
        JSONArray all = db.getJSONArray(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(key))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    public static JSONObject row(String table, String id) throws Exception {
        JSONArray r = rows(table, "id", id);
        return r.length() == 0 ? null : r.getJSONObject(0);
    }

    static JSONObject data(JSONArray list) throws Exception {
        return new JSONObject().put("data", list);
    }

    static JSONObject ok(boolean status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    /** A class with its course's base fields and its teacher. */
    static JSONObject clazz(JSONObject c) throws Exception {
        JSONObject course = row("courses", c.getString("courseid"));
        return new JSONObject(c.toString()).put("creatorname", course.getString("teacherfactor"))
                .put("speakername", course.getString("teacherfactor")).put("speakerid", course.getString("teacherid"))
                .put("course", data(new JSONArray().put(course)));
    }

    static Object myClasses(StubServer.Req req) throws Exception {
        JSONArray all = db.getJSONArray("classes"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getJSONArray("students").toString().contains("\"" + req.p("userid") + "\"")) {
                out.put(clazz(c));
            }
        }
        return data(out);
    }

    /** The courses a teacher gives, each with its classes. */
    static Object taught(StubServer.Req req) throws Exception {
        JSONArray courses = rows("courses", "teacherid", req.p("teacherid")), out = new JSONArray();
        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = courses.getJSONObject(i);
            JSONArray classes = rows("classes", "courseid", course.getString("id")), list = new JSONArray();
            for (int j = 0; j < classes.length(); j++) {
                list.put(clazz(classes.getJSONObject(j)));
            }
            out.put(new JSONObject(course.toString()).put("clazz", data(list)));
        }
        return data(out);
    }

    /** A course with its chapters, team teachers and classes. */
    static Object profile(StubServer.Req req) throws Exception {
        JSONObject course = row("courses", req.p("id"));
        if (course == null) {
            return data(new JSONArray());
        }
        JSONArray teachers = new JSONArray(), names = course.getJSONArray("teamteacher");
        for (int i = 0; i < names.length(); i++) {
            teachers.put(new JSONObject().put("personname", names.getString(i)));
        }
        JSONObject c = new JSONObject(course.toString()).put("knowledge", data(rows("chapters", "courseid", course.getString("id"))))
                .put("staticarticle", data(new JSONArray())).put("teamteacher", data(teachers))
                .put("clazz", data(rows("classes", "courseid", course.getString("id"))));
        return data(new JSONArray().put(c));
    }

    static Object chapter(StubServer.Req req) throws Exception {
        JSONObject k = row("chapters", req.p("id"));
        if (k == null) {
            return data(new JSONArray());
        }
        return data(new JSONArray().put(new JSONObject(k.toString()).put("card", data(rows("cards", "knowledgeid", k.getString("id"))))));
    }

    /** Each chapter's status for a user in a class: times studied and jobs not done. */
    static Object statuses(StubServer.Req req) throws Exception {
        JSONArray chapters = rows("chapters", "courseid", req.p("courseid")), out = new JSONArray();
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject k = chapters.getJSONObject(i);
            String key = req.p("userid") + "/" + req.p("clazzid") + "/" + k.getString("id");
            out.put(new JSONObject().put("id", k.getString("id")).put("status", k.getString("status"))
                    .put("clickcount", studied.getOrDefault(key, 0)).put("jobUnfinishedCount", k.optInt("jobcount")));
        }
        return data(out);
    }

    static Object submitStudy(StubServer.Req req) throws Exception {
        if (row("chapters", req.p("node")) == null) {
            return ok(false, "no such chapter");
        }
        studied.merge(req.p("userid") + "/" + req.p("clazzid") + "/" + req.p("node"), 1, Integer::sum);
        return ok(true, "");
    }

    /** The script a card page runs: its attachments, each with where to download it. */
    static Object attachmentSetting(StubServer.Req req) throws Exception {
        req.contentType = "text/javascript; charset=utf-8";
        JSONObject card = row("cards", req.p("cardid"));
        JSONArray attachments = card == null ? new JSONArray() : card.optJSONArray("attachments");
        attachments = attachments == null ? new JSONArray() : new JSONArray(attachments.toString());
        for (int i = 0; i < attachments.length(); i++) {
            JSONObject a = attachments.getJSONObject(i);
            a.put("download", "http://" + req.host + "/ananas/download/" + a.getString("objectid"));
        }
        JSONObject defaults = new JSONObject().put("userid", req.p("userid")).put("clazzid", req.p("clazzid"))
                .put("courseid", req.p("courseid")).put("knowledgeid", req.p("knowledgeid"));
        return "var mArg = " + new JSONObject().put("attachments", attachments).put("defaults", defaults) + ";";
    }

    /** Unfinished jobs of the course's chapters for a student; nothing waits on a teacher. */
    static Object homework(StubServer.Req req) throws Exception {
        req.contentType = "text/plain; charset=utf-8";
        int count = 0;
        if ("s".equals(req.p("ut"))) {
            JSONArray chapters = rows("chapters", "courseid", req.p("courseId"));
            for (int i = 0; i < chapters.length(); i++) {
                count += chapters.getJSONObject(i).optInt("jobcount");
            }
        }
        return String.valueOf(count);
    }

    static Object note(StubServer.Req req) throws Exception {
        JSONArray notes = rows("notes", "knowledgeid", req.p("knowledgeid")), out = new JSONArray();
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            if (n.getString("creatorid").equals(req.p("userid")) && n.getString("courseid").equals(req.p("courseid"))) {
                out.put(n);
            }
        }
        return data(out);
    }

    static Object saveNote(StubServer.Req req) throws Exception {
        if (req.p("userid").isEmpty() || row("chapters", req.p("knowledgeid")) == null) {
            return ok(false, "no such user or chapter");
        }
        JSONArray notes = db.getJSONArray("notes");
        JSONObject note = null;
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            if (n.getString("creatorid").equals(req.p("userid")) && n.getString("knowledgeid").equals(req.p("knowledgeid"))
                    && n.getString("courseid").equals(req.p("courseid"))) {
                note = n;
            }
        }
        if (note == null) {
            note = new JSONObject().put("id", String.valueOf(600001 + notes.length())).put("creatorid", req.p("userid"))
                    .put("knowledgeid", req.p("knowledgeid")).put("courseid", req.p("courseid"));
            notes.put(note);
        }
        note.put("clazzid", req.p("clazzid")).put("content", req.p("content")).put("lastmodifytime", System.currentTimeMillis());
        return ok(true, "");
    }
}
