/*
 * Blocking HTTP calls to the MOOC and passport servers, to be run off the UI thread. Each public
 * method builds a URL from ApiConstants or the templates below and sends it through get or post,
 * which both end in request. The reply becomes beans through list and first, or an ApiResult
 * through result and ok. A failure at any step comes back as null or false, except in
 * updateStatus. login sets Global.isASystem, which then decides request's host and several URL
 * choices for every later call.
 */
package com.elnoren.fanya.common.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.common.utils.HttpUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.common.Constant;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Classmate;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussReply;
import com.elnoren.fanya.common.model.Gear;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.Note;
import com.elnoren.fanya.common.model.Notice;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.elnoren.fanya.common.model.VideoTest;
import com.gartetor.util.NetUtil;

import org.apache.commons.io.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * The MOOC server calls. Lists come as {"data":[...]} and are mapped by Gear; actions answer
 * {"status":bool,"msg":...}. The login session is kept in the process-wide cookie handler.
 */
public class Api {

    /**
     * Templates ending in fields= get the bean's Gear field list appended by list. Their %s slots
     * are filled by String.format.
     */
    private static final String GAS = ApiConstants.URL_MOOC_GAS_BASE;
    private static final String URL_COURSE = GAS + "course?id=%s&view=json&fields=";
    private static final String URL_TEACH_COURSE = GAS + "course?teacherid=%s&view=json&fields=";
    private static final String URL_MY_CLAZZ = GAS + "clazz?userid=%s&view=json&fields=";
    private static final String URL_KNOWLEDGE = GAS + "knowledge?id=%s&view=json&fields=";
    private static final String URL_KNOWLEDGE_STATUS = GAS
            + "knowledge?courseid=%s&clazzid=%s&userid=%s&view=json&fields=";
    private static final String URL_DISCUSS = GAS
            + "discuss?clazzid=%s&knowledgeid=%s&isdelicate=%s&view=json&fields=";
    private static final String URL_DISCUSS_REPLY = GAS + "discussreply?discussid=%s&view=json&fields=";

    static {
        // Installs one in-memory cookie store per process, so the session cookie set at login is
        // sent on later requests. A handler that is already installed is kept.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    public static User login(Context context, String name, String pwd, String schoolId, String sign) {
        // Name and password are URL-encoded, while schoolId goes into the URL as given. sign is
        // appended only when it is non-empty.
        String url = String.format(ApiConstants.URL_LOGIN, schoolId, enc(name), enc(pwd));
        if (!TextUtils.isEmpty(sign)) {
            url += "&sign=" + enc(sign);
        }
        User user = parseUser(get(url), context);
        // Only a user with a non-empty userid counts as logged in, and only then is the school's
        // system type fetched. If that fetch fails or has no "A" stype, isASystem becomes false.
        if (user != null && !TextUtils.isEmpty(user.userid)) {
            JSONObject jo = json(get(String.format(ApiConstants.URL_MOOC_SYSTEM, schoolId)));
            Global.isASystem = jo != null && "A".equals(jo.optString("stype"));
        }
        return user;
    }

    public static User parseUser(String json, Context context) {
        JSONObject jo = json(json);
        if (jo == null) {
            return null;
        }
        // Returns null only when the reply is missing or is not JSON. The raw reply is kept on the
        // bean.
        User user = new Gear<User>(User.class).getBeanFromJsonData(jo);
        user.jsonString = json;
        return user;
    }

    public static List<Site> getSearchSchools(String keyword) {
        // Passing the name/keyword pair makes list POST name=keyword instead of sending a GET.
        return list(Site.class, ApiConstants.URL_PASSPORT_SEARCH_SCHOOLS, "name", keyword);
    }

    public static List<Area> areas() {
        return list(Area.class, ApiConstants.URL_PASSPORT_CITYS);
    }

    public static ArrayList<Site> getSchools(String areaId, String pid) {
        return list(Site.class, String.format(ApiConstants.URL_PASSPORT_SCHOOLS, areaId, pid));
    }

    /** At most size open courses of the user's school. */
    public static ArrayList<Course> getOpenCourses(int size) {
        // Here the school comes from HttpUtils.context, and the Gear fields are formatted into the
        // URL directly with getBaseUrlParms(false).
        ArrayList<Course> list = list(Course.class, String.format(ApiConstants.URL_MOOC_GET_OPTIONAL_COURSE,
                MoocConfig.getSchool(HttpUtils.context).id, new Gear<Course>(Course.class).getBaseUrlParms(false)));
        // Trims the result to the first size items and copies them, because subList is only a
        // view; for example, 30 courses with size 10 give items 0 to 9. A null reply stays null.
        // size must not be negative, because subList rejects an end below 0.
        return list == null || list.size() <= size ? list : new ArrayList<Course>(list.subList(0, size));
    }

    public static ArrayList<Classmate> getClassmates(Context context, String courseId, String clazzId) {
        return list(Classmate.class, String.format(ApiConstants.URL_FANYA_GET_STUDENTS, courseId, clazzId,
                MoocConfig.getSchool(context).id));
    }

    public static ArrayList<Clazz> myClazz(Context context, String userid) {
        return list(Clazz.class, String.format(URL_MY_CLAZZ, userid));
    }

    public static ArrayList<Course> teachCourse(Context context) {
        return list(Course.class, String.format(URL_TEACH_COURSE, MoocConfig.getUserid(context)));
    }

    public static Course courseProfile(Context context, String courseId) {
        // The id query still returns a list. Its first bean is the course, or null when the reply
        // is empty or failed.
        return first(list(Course.class, String.format(URL_COURSE, courseId)));
    }

    public static Knowledge chapterProfile(Context context, String knowledgeId) {
        Knowledge knowledge = first(list(Knowledge.class, String.format(URL_KNOWLEDGE, knowledgeId)));
        if (knowledge != null) {
            // sortCards runs only on a chapter that was found, before it is returned.
            knowledge.sortCards();
        }
        return knowledge;
    }

    /**
     * Copies the user's state of each chapter (status, clickcount, jobUnfinishedCount) into the
     * course and works out what each chapter shows.
     */
    public static void updateStatus(Context context, Course course, String clazzId) throws Exception {
        ArrayList<Knowledge> list = list(Knowledge.class,
                String.format(URL_KNOWLEDGE_STATUS, course.id, clazzId, MoocConfig.getUserid(context)));
        if (list == null) {
            // Unlike the other calls, a failed fetch throws here, so the caller cannot mistake it
            // for a course whose chapters have no status.
            throw new IOException("no chapter status for course " + course.id);
        }
        for (Knowledge item : list) {
            // Entries for chapters missing from chapterMap are skipped. Chapters with no entry
            // keep their old values.
            Knowledge chapter = course.chapterMap.get(item.id);
            if (chapter != null) {
                chapter.status = item.status;
                chapter.clickcount = item.clickcount;
                chapter.jobUnfinishedCount = item.jobUnfinishedCount;
            }
        }
        // These run after every copy, so what each chapter shows is worked out from the updated
        // values.
        course.setSelected(true);
        course.calShowStatus();
    }

    /**
     * Fire-and-forget: the reply is ignored, and a failure only appears in the log.
     */
    public static void submitStudy(Context context, String clazzId, String courseId, String knowledgeId) {
        get(String.format(ApiConstants.URL_MOOC_SUBMIT_STUDY, knowledgeId, MoocConfig.getUserid(context), clazzId,
                courseId));
    }

    /**
     * Also fire-and-forget. isASystem picks which statistics URL is used.
     */
    public static void getVisitStatistics(Context context, String courseId, String clazzId) {
        get(String.format(Global.isASystem ? ApiConstants.URL_VISIT_STATISTICS_A : ApiConstants.URL_VISIT_STATISTICS,
                MoocConfig.getUserid(context), courseId, clazzId, HttpUtils.getCourseEncode()));
    }

    public static String getPageOnlineVersion(Context context) {
        JSONObject jo = json(get(String.format(ApiConstants.URL_PAGE_ONLINE_VERSION, MoocConfig.getUserid(context))));
        // Returns null when the request fails or the reply is not JSON.
        return jo == null ? null : jo.optString("version");
    }

    public static ApiResult getPageOnlineStatus(Context context, String version) {
        return result(get(String.format(ApiConstants.URL_PAGE_ONLINE_STATUS, MoocConfig.getUserid(context),
                enc(version))));
    }

    public static Note knowledgeNote(Context context, String knowledgeId, String courseId) {
        // Returns the first note the server lists for this user and chapter, or null.
        return first(list(Note.class, String.format(ApiConstants.URL_MOOC_GAS_NOTE, MoocConfig.getUserid(context),
                knowledgeId, courseId, 0, 1)));
    }

    public static String saveKnowledgeNote(Context context, String knowledgeId, String clazzId, String content,
            String courseId) {
        // Returns the raw reply rather than an ApiResult, so the caller judges the outcome. post
        // URL-encodes every value, content included.
        return post(ApiConstants.URL_MOOC_SAVE_NOTE, "userid", MoocConfig.getUserid(context), "knowledgeid",
                knowledgeId, "clazzid", clazzId, "courseid", courseId, "content", content);
    }

    public static String getAttachmentSetting(Context context, String clazzId, String courseId, String knowledgeId,
            String cardId) {
        // Returns the raw reply text, or null when the request fails.
        return get(String.format(ApiConstants.URL_MOOC_ATTACHMENT_SETTING, clazzId, courseId, knowledgeId, cardId,
                MoocConfig.getUserid(context)));
    }

    /**
     * The discussions of a class, each linked to the chapters of the course its knowledgeid
     * (comma-separated) names.
     */
    public static ArrayList<Discuss> discuss(Context context, String clazzId, String knowledgeId, Course course,
            boolean delicate) {
        // delicate is formatted as true or false in the URL.
        ArrayList<Discuss> list = list(Discuss.class, String.format(URL_DISCUSS, clazzId, enc(knowledgeId), delicate));
        if (list != null && course != null) {
            for (Discuss discuss : list) {
                // knowledgeid is split on commas, so "12,15" links the discussion to chapters 12
                // and 15 if the course's chapterMap has them. Unknown ids are skipped.
                for (String id : discuss.knowledgeid.split(",")) {
                    Knowledge chapter = course.chapterMap.get(id);
                    if (chapter != null) {
                        discuss.addKnowledge(chapter);
                    }
                }
            }
        }
        return list;
    }

    public static Discuss discussDetail(Context context, Discuss discuss) {
        ArrayList<DiscussReply> replies = list(DiscussReply.class, String.format(URL_DISCUSS_REPLY, discuss.id));
        if (replies == null) {
            return null;
        }
        // A new bean: the screen's list still shows the old one while this runs in the background.
        Discuss detail = new Discuss();
        detail.id = discuss.id;
        detail.replyList = replies;
        return detail;
    }

    public static boolean discussAddPraise(final Context context, String discussId, Handler handler) {
        final ApiResult result = result(get(String.format(ApiConstants.URL_MOOC_ADD_DISCUSS_PRAISE,
                MoocConfig.getSchool(context).id, discussId, MoocConfig.getUserid(context))));
        // A refusal that carries a message is shown as a toast. It is posted to handler because
        // this method runs off the UI thread, and the toast has to be shown on a thread with a
        // Looper.
        if (result != null && !result.status && !TextUtils.isEmpty(result.msg)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Returns true only for a parsed reply whose status is true.
        return result != null && result.status;
    }

    public static boolean discussPublish(Context context, String userid, String clazzId, String courseId, String title,
            String content, List<String> knowledgeIds, boolean isAsk, String ut) {
        // A null knowledgeIds sends an empty value, and ["3","7"] becomes 3,7 before post encodes
        // it. isAsk is sent as 1 or 0.
        return ok(post(ApiConstants.URL_MOOC_ADD_DISCUSS_PUBLISH, "userid", userid, "clazzid", clazzId, "courseid",
                courseId, "title", title, "content", content, "knowledgeids",
                knowledgeIds == null ? "" : TextUtils.join(",", knowledgeIds), "ask", isAsk ? "1" : "0", "ut", ut));
    }

    public static boolean discussReply(Context context, String discussId, String rootId, String content,
            String clazzId, String courseId) {
        // The reply counts as success only if it parses and has status true.
        return ok(post(ApiConstants.URL_MOOC_ADD_DISCUSS_REPLY, "userid", MoocConfig.getUserid(context), "discussid",
                discussId, "rootid", rootId, "clazzid", clazzId, "courseid", courseId, "content", content));
    }

    public static ArrayList<Notice> getClassNotification(Context context, String courseId, String ut,
            String clazzId) {
        return list(Notice.class, String.format(
                Global.isASystem ? ApiConstants.URL_FANYA_NOTICE_CLASS_A : ApiConstants.URL_FANYA_NOTICE_CLASS,
                courseId, MoocConfig.getUserid(context), MoocConfig.getSchool(context).id, ut, clazzId,
                HttpUtils.getCourseEncode()));
    }

    public static boolean notificationPublish(Context context, String content, String title, String courseId,
            List<String> clazzIds) {
        // Sent as a GET with the content and title encoded into the URL. clazzIds is joined with
        // commas and must not be null.
        return ok(get(String.format(
                Global.isASystem ? ApiConstants.URL_FANYA_NOTICE_SEND_A : ApiConstants.URL_FANYA_NOTICE_SEND,
                enc(content), MoocConfig.getSchool(context).id, enc(title), TextUtils.join(",", clazzIds),
                MoocConfig.getUserid(context), courseId, HttpUtils.getCourseEncode())));
    }

    /**
     * The count of homework waiting for the user in a class, as the server's plain-text reply.
     */
    public static String getPushHomework(Context context, String courseId, String clazzId, String ut) {
        String count = get(String.format(ApiConstants.URL_PUSH_HOME_WORK, courseId, clazzId, ut,
                MoocConfig.getSchool(context).id, MoocConfig.getUserid(context)));
        // trim drops any whitespace around the count text the server sends.
        return count == null ? null : count.trim();
    }

    public static String complainVideo(Context context, String phone, String address, String userid) {
        // Sent as a form POST; the plain-text reply is trimmed in the same way.
        String reply = post(ApiConstants.URL_LAG_COMPLAIN, "phone", phone, "address", address, "userid", userid);
        return reply == null ? null : reply.trim();
    }

    public static ArrayList<VideoTest> getVideoTest(String url) {
        // The caller supplies the full URL. If it ends in fields=, list appends the VideoTest
        // fields.
        return list(VideoTest.class, url);
    }

    /**
     * Downloads the first subtitle the server lists for a video into the subtitle folder and
     * returns its path.
     */
    public static String getVideoSubtitle(Context context, String mid) {
        // Each step's failure ends in null: no reply, a reply that is not JSON, a missing or empty
        // data array, or a failed subtitle download.
        JSONObject jo = json(get(String.format(ApiConstants.URL_VIDEO_SUBTITLE, mid)));
        JSONArray data = jo == null ? null : jo.optJSONArray("data");
        String text = data == null || data.length() == 0 ? null : get(data.optJSONObject(0).optString("url"));
        if (text == null) {
            return null;
        }
        // The file is named after mid with .srt, so a later download for the same video overwrites
        // it. writeStringToFile creates the folder if it is missing.
        File file = new File(Constant.FANYA_SUBTITLE_DIR, mid + ".srt");
        try {
            FileUtils.writeStringToFile(file, text, "UTF-8");
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e(e.toString(), e);
            return null;
        }
    }

    /**
     * GETs a list of beans; a url ending in "fields=" gets the bean's Gear fields appended. With
     * form pairs it POSTs them instead.
     */
    private static <T extends BaseGearBean> ArrayList<T> list(Class<T> clazz, String url, String... form) {
        Gear<T> gear = new Gear<T>(clazz);
        // For example, myClazz's URL ends "...&fields=" and gets the Clazz field list appended
        // here before the request.
        if (url.endsWith("fields=")) {
            url += gear.getBaseUrlParms(true);
        }
        // Form pairs decide between GET and POST. A failed reply, or one that is not JSON, reaches
        // getBeanListFromJson as null.
        return gear.getBeanListFromJson(json(form.length == 0 ? get(url) : post(url, form)));
    }

    private static <T> T first(List<T> list) {
        // Both a null list and an empty list give null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static ApiResult result(String reply) {
        JSONObject jo = json(reply);
        if (jo == null) {
            return null;
        }
        ApiResult result = new ApiResult();
        // optBoolean gives false when status is missing, so an unexpected JSON object reads as a
        // failure.
        result.status = jo.optBoolean("status");
        result.msg = jo.optString("msg");
        return result;
    }

    private static boolean ok(String reply) {
        ApiResult result = result(reply);
        return result != null && result.status;
    }

    private static JSONObject json(String reply) {
        try {
            // A null reply returns null at once. Malformed text is logged and also gives null, so
            // callers check for a single failure value.
            return reply == null ? null : new JSONObject(reply);
        } catch (JSONException e) {
            LogUtils.e(e.toString(), e);
            return null;
        }
    }

    private static String enc(String value) {
        return NetUtil.encode(value);
    }

    private static String get(String url) {
        return request(url, null);
    }

    /**
     * pairs alternate name and value. Only values are encoded, and names go in as given. For
     * example, ("a","x y","b","1") gives a= followed by the encoded "x y", then &b=1. An odd count
     * throws at the last name.
     */
    private static String post(String url, String... pairs) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(enc(pairs[i + 1]));
        }
        return request(url, form.toString());
    }

    /**
     * The reply body, or null on an HTTP error. In the A system the MOOC host is its A twin.
     */
    private static String request(String url, String form) {
        if (Global.isASystem) {
            // The host is swapped here on every URL, so callers build one URL that serves both
            // systems.
            url = url.replace(FyConstantModule.URL_MOOC_BASE, FyConstantModule.URL_MOOC_BASE_A);
        }
        try {
            // An IOException is logged and turned into null. Other exceptions pass through to the
            // caller.
            return NetUtil.request(url, form);
        } catch (IOException e) {
            LogUtils.e(e.toString(), e);
            return null;
        }
    }
}
