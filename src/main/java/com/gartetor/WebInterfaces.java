/*
 * Keeps the library service URL templates as mutable statics built from one base. The static block
 * builds them on the default base when the class loads, and resetInterfaces rebuilds all of them
 * together from the area's domain, falling back to the default when the domain is empty. AREAS is
 * final and stays on the default base.
 */
package com.gartetor;

import com.elnoren.fanya.common.FyConstantModule;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.util.StringUtil;

/**
 * Server addresses of the library side. They sit on the passport server unless the user's area
 * has its own server (resetInterfaces).
 */
public class WebInterfaces {

    public static final String DEFAULT_BASE = FyConstantModule.URL_PASSPORT_BASE;

    /** GET, {"data":[{"id","name","domain"}]}: the areas of the school directory. */
    public static final String AREAS = DEFAULT_BASE + "org/allcity";

    /** Web page of the user's learning history; format with the product id. */
    public static String LEARNING_PORTFOLIO;
    /** GET, format areaId, schoolId, username: {"data":[channel]}, the school's web apps. */
    public static String WEB_APPS;
    /** GET, format username, schoolId, markRead 0|1: {"data":[{"id","title","content","time","read"}]}. */
    public static String MESSAGES;
    /** GET, format username, markRead 0|1: {"data":[{"content","reply","read"}]}. */
    public static String FEEDBACK;
    /** POST username, schoolid, content: {"result":1}. */
    public static String FEEDBACK_ADD;

    static {
        setBase(DEFAULT_BASE);
    }

    public static void resetInterfaces(AreaInfo area) {
        setBase(StringUtil.isEmpty(area.getDomain()) ? DEFAULT_BASE : area.getDomain());
    }

    private static void setBase(String base) {
        // A slash is added only when it is missing, so bases with or without one give the same
        // templates.
        if (!base.endsWith("/")) {
            base += "/";
        }
        // All five templates are reassigned together so they never mix two bases; strings
        // formatted earlier keep the old base.
        LEARNING_PORTFOLIO = base + "learning/portfolio?productid=%d";
        WEB_APPS = base + "api/webapps?areaid=%d&schoolid=%d&username=%s";
        MESSAGES = base + "api/messages?username=%s&schoolid=%d&markread=%d";
        FEEDBACK = base + "api/feedback?username=%s&markread=%d";
        FEEDBACK_ADD = base + "api/feedback/add";
    }
}
