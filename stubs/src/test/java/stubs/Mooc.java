// Part of the server stand-in (see StubServer): the MOOC server's courses, classes, chapters and cards
// with each user's study progress and chapter notes, the class discussions with their replies and
// praises, the course portal's class notices and class students (seeded from mooc.json and changed by
// posts), a school's open courses; the visit log, the homework count and the passport's
// one-client-at-a-time check.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the course routes from db, which register loads from mooc.json. Every handler reads and
 * changes those JSON arrays in place, so a posted note, discussion, reply, praise or notice shows
 * up in the next get with no other store. rows and row scan a whole table for an exact string
 * match on one field, so an unknown id gives an empty array or null; the handlers turn that into
 * an empty data list or a false status from ok. Study counts, visits and passport versions live in
 * maps keyed by joined ids such as "userid/clazzid/knowledgeid". Each mobile-version call raises
 * the user's number, so monitor-version answers true only for the client that asked last. Download
 * routes for card attachments are made once, in register, from the cards in db at that time. New
 * ids come from fixed bases plus the table's length, or from the replyIds counter.
 */
public class Mooc {
    public static JSONObject db;
    /** Times each "userid/clazzid/knowledgeid" was studied. */
    static final Map<String, Integer> studied = new HashMap<>();
    /** Visits of each "uid/courseId/classId". */
    public static final Map<String, Integer> visits = new HashMap<>();
    /** The page-client version of each user: the client that asked last holds the newest. */
    static final Map<String, Integer> versions = new HashMap<>();
    static int replyIds = 920000;

    static void register() throws Exception {
        db = StubServer.seed("mooc.json");
        StubServer.routes.put("/gas/clazz", Mooc::myClasses);
        StubServer.routes.put("/gas/course", req -> req.p("id").isEmpty() ? taught(req) : profile(req));
        StubServer.routes.put("/gas/knowledge", req -> req.p("id").isEmpty() ? statuses(req) : chapter(req));
        StubServer.routes.put("/job/submitstudy", Mooc::submitStudy);
        StubServer.routes.put("/knowledge/marg", Mooc::attachmentSetting);
        StubServer.routes.put("/gas/note", Mooc::note);
        StubServer.routes.put("/mobilenote/saveClazzNote", Mooc::saveNote);
        StubServer.routes.put("/gas/optionalcourse", Mooc::openCourses);
        StubServer.routes.put("/teachingClassApi/students", Mooc::students);
        StubServer.routes.put("/gas/discuss", Mooc::discussions);
        StubServer.routes.put("/gas/discussreply", req -> data(row("discussions", req.p("discussid")).getJSONArray("replies")));
        StubServer.routes.put("/bbsapi/addBBSPraise", Mooc::praise);
        StubServer.routes.put("/bbsapi/addClassDiscussReply", Mooc::reply);
        StubServer.routes.put("/bbsapi/addDiscuss", Mooc::publish);
        StubServer.routes.put("/noticeApi/phonelist", Mooc::notices);
        StubServer.routes.put("/noticeApi/phoneadd", Mooc::publishNotice);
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
        JSONArray cards = db.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONArray attachments = cards.getJSONObject(i).optJSONArray("attachments");
            for (int j = 0; attachments != null && j < attachments.length(); j++) {
                JSONObject attachment = attachments.getJSONObject(j);
                StubServer.routes.put("/ananas/download/" + attachment.getString("objectid"), req -> {
                    req.contentType = "application/octet-stream";
                    return attachment.getString("content").getBytes(StandardCharsets.UTF_8);
                });
            }
        }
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

    /** The courses that teachers of the school give. */
    static Object openCourses(StubServer.Req req) throws Exception {
        JSONArray all = db.getJSONArray("courses"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject teacher = StubServer.find("users", "userid", all.getJSONObject(i).getString("teacherid"));
            if (teacher != null && teacher.getString("schoolid").equals(req.p("schoolid"))) {
                out.put(all.getJSONObject(i));
            }
        }
        return data(out);
    }

    /** The students of a class of the course, as the course portal lists them. */
    static Object students(StubServer.Req req) throws Exception {
        JSONObject clazz = row("classes", req.p("classId"));
        JSONArray out = new JSONArray();
        JSONArray ids = clazz != null && clazz.getString("courseid").equals(req.p("courseId")) ? clazz.getJSONArray("students") : new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = StubServer.find("users", "userid", ids.getString(i));
            out.put(new JSONObject().put("id", u.getString("userid")).put("cxid", u.getString("userid"))
                    .put("fid", u.getString("schoolid")).put("userName", u.getString("username")).put("realName", u.getString("name"))
                    .put("email", u.getString("email")).put("className", clazz.getString("name"))
                    .put("departmentName", u.getString("department")));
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
            a.put("download", "http://" + req.host + "/ananas/download/" + a.getString("objectid")).remove("content");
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

    /** A class's discussions, those on a chapter or the featured ones if asked; pinned first, then the newest. */
    static Object discussions(StubServer.Req req) throws Exception {
        JSONArray all = rows("discussions", "clazzid", req.p("clazzid"));
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            boolean onChapter = req.p("knowledgeid").isEmpty()
                    || Arrays.asList(d.getString("knowledgeid").split(",")).contains(req.p("knowledgeid"));
            if (onChapter && (!"true".equals(req.p("isdelicate")) || d.getBoolean("isdelicate"))) {
                out.add(d);
            }
        }
        out.sort(Comparator.comparing((JSONObject d) -> -d.optInt("top"))
                .thenComparing(d -> -Math.max(d.optLong("createtime"), d.optLong("lastreplytime"))));
        return data(new JSONArray(out));
    }

    static Object praise(StubServer.Req req) throws Exception {
        JSONObject d = row("discussions", req.p("discussid"));
        if (d == null || StubServer.find("users", "userid", req.p("userid")) == null) {
            return ok(false, "no such discussion or user");
        }
        if (d.getJSONArray("data").toString().contains("\"" + req.p("userid") + "\"")) {
            return ok(false, "已赞过");
        }
        d.getJSONArray("data").put(new JSONObject().put("cxid", req.p("userid")));
        d.put("praisecount", d.getInt("praisecount") + 1);
        return ok(true, "");
    }

    /** A reply to a discussion, or with a rootid, a reply to one of its replies. */
    static Object reply(StubServer.Req req) throws Exception {
        JSONObject d = row("discussions", req.p("discussid"));
        JSONObject user = StubServer.find("users", "userid", req.p("userid"));
        if (d == null || user == null || req.p("content").trim().isEmpty()) {
            return ok(false, "no such discussion or user, or no content");
        }
        long now = System.currentTimeMillis();
        JSONArray replies = d.getJSONArray("replies");
        if (req.p("rootid").isEmpty()) {
            replies.put(new JSONObject().put("id", String.valueOf(++replyIds)).put("content", req.p("content"))
                    .put("creatorid", req.p("userid")).put("creatorname", user.getString("name")).put("chaoxingid", req.p("userid"))
                    .put("role", "1".equals(user.getString("roleid")) ? 1 : 3).put("essence", 0).put("createtime", now)
                    .put("secondresults", new JSONArray()));
            d.put("replycount", d.getInt("replycount") + 1);
        } else {
            JSONObject root = null;
            for (int i = 0; i < replies.length(); i++) {
                if (req.p("rootid").equals(replies.getJSONObject(i).getString("id"))) {
                    root = replies.getJSONObject(i);
                }
            }
            if (root == null) {
                return ok(false, "no such reply");
            }
            root.getJSONArray("secondresults").put(new JSONObject().put("role", user.getString("roleid"))
                    .put("creater_name", user.getString("name")).put("create_time", now).put("content", req.p("content")));
        }
        d.put("lastreplytime", now);
        return ok(true, "");
    }

    static Object publish(StubServer.Req req) throws Exception {
        JSONObject user = StubServer.find("users", "userid", req.p("userid"));
        JSONObject clazz = row("classes", req.p("clazzid"));
        if (user == null || clazz == null || req.p("title").trim().isEmpty() || req.p("content").trim().isEmpty()) {
            return ok(false, "no such user or class, or no title or content");
        }
        JSONArray all = db.getJSONArray("discussions");
        all.put(new JSONObject().put("id", String.valueOf(900001 + all.length())).put("clazzid", req.p("clazzid"))
                .put("courseid", clazz.getString("courseid")).put("title", req.p("title")).put("content", req.p("content"))
                .put("creatorid", req.p("userid")).put("creatorname", user.getString("name")).put("chaoxingid", req.p("userid"))
                .put("role", "t".equals(req.p("ut")) ? 1 : 3).put("ask", Integer.parseInt(req.p("ask"))).put("isdelicate", false)
                .put("top", 0).put("knowledgeid", req.p("knowledgeids")).put("createtime", System.currentTimeMillis())
                .put("lastreplytime", 0).put("praisecount", 0).put("replycount", 0).put("data", new JSONArray())
                .put("replies", new JSONArray()));
        return ok(true, "");
    }

    /** A class's notices, for a student of the class or the course's teacher; the newest first. */
    static Object notices(StubServer.Req req) throws Exception {
        JSONObject clazz = row("classes", req.p("classId"));
        JSONObject course = row("courses", req.p("courseId"));
        boolean member = clazz != null && course != null && ("t".equals(req.p("ut"))
                ? course.getString("teacherid").equals(req.p("moocUserId"))
                : clazz.getJSONArray("students").toString().contains("\"" + req.p("moocUserId") + "\""));
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = rows("notices", "classId", req.p("classId"));
        for (int i = 0; member && i < all.length(); i++) {
            if (req.p("courseId").equals(all.getJSONObject(i).getString("courseId"))) {
                out.add(new JSONObject(all.getJSONObject(i).toString()).put("courseName", course.getString("name")));
            }
        }
        out.sort(Comparator.comparing((JSONObject n) -> -n.optLong("insertime")));
        return data(new JSONArray(out));
    }

    /** A teacher's notice, to each of the given classes of the course. */
    static Object publishNotice(StubServer.Req req) throws Exception {
        JSONObject course = row("courses", req.p("courseId"));
        JSONObject user = StubServer.find("users", "userid", req.p("moocUserId"));
        if (course == null || user == null || !course.getString("teacherid").equals(req.p("moocUserId"))
                || req.p("title").trim().isEmpty() || req.p("content").trim().isEmpty()) {
            return ok(false, "not the course's teacher, or no title or content");
        }
        for (String classId : req.p("classId").split(",")) {
            JSONObject clazz = row("classes", classId);
            if (clazz == null || !clazz.getString("courseid").equals(req.p("courseId"))) {
                return ok(false, "no such class in the course: " + classId);
            }
        }
        JSONArray all = db.getJSONArray("notices");
        for (String classId : req.p("classId").split(",")) {
            all.put(new JSONObject().put("id", String.valueOf(950001 + all.length())).put("courseId", req.p("courseId"))
                    .put("classId", classId).put("sender", req.p("moocUserId")).put("senderName", user.getString("name"))
                    .put("cxid", req.p("moocUserId")).put("title", req.p("title")).put("content", req.p("content"))
                    .put("insertime", System.currentTimeMillis()));
        }
        return ok(true, "");
    }
}
