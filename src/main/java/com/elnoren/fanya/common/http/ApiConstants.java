/*
 * Holds the String.format templates for every HTTP endpoint the app calls, over a passport host, a
 * main MOOC host, a course host and an alternate "A" MOOC host. Most templates are built by
 * appending a path and query to one of the base hosts, and the rest are absolute. Callers fill the
 * %s and %d placeholders positionally, so the argument order must match the query order in the
 * template. Several endpoints come in pairs, where the _A form targets
 * FyConstantModule.URL_MOOC_BASE_A and often takes one argument fewer.
 */
package com.elnoren.fanya.common.http;

import com.elnoren.fanya.common.FyConstantModule;

public class ApiConstants {
	/**
	 * These three bases are not final, but every derived constant below concatenates them once
	 * when the class initializes. Assigning a new base later only affects code that reads the base
	 * fields directly, never URL_LOGIN or the other derived templates.
	 */
	public static String URL_MOOC_BASE = FyConstantModule.URL_MOOC_BASE;
	public static String URL_COURSE_FANYA = FyConstantModule.URL_COURSE_FANYA;
	public static String URL_PASSPORT_BASE = FyConstantModule.URL_PASSPORT_BASE;
	/**
	 * Takes three %s arguments in the order school id, name, password. String.format throws
	 * MissingFormatArgumentException if any of them is missing.
	 */
	public static final String URL_LOGIN = URL_PASSPORT_BASE
			+ "api/login?schoolid=%s&name=%s&pwd=%s";
	public static final String URL_PAGE_ONLINE_VERSION = URL_PASSPORT_BASE
			+ "api/mobile-version?uid=%s&view=json";
	public static final String URL_PAGE_ONLINE_STATUS = URL_PASSPORT_BASE
			+ "api/monitor-version?uid=%s&version=%s&view=json";


	public static final String URL_MOOC_GAS_BASE = URL_MOOC_BASE + "gas/";
    public static final String URL_PASSPORT_LOGIN_COOKIE = URL_PASSPORT_BASE + "api/loginuid?uid=%s&enc=%s";



    /**
     * The start and size placeholders are %d, so they need integer arguments; passing a String
     * throws IllegalFormatConversionException. The fields value is left empty.
     */
    public static final String URL_MOOC_GAS_NOTE = URL_MOOC_GAS_BASE + "note?userid=%s&knowledgeid=%s&courseid=%s&start=%d&size=%d&fields=";












	/**
	 * The absolute templates below ignore the base hosts. URL_VISIT_STATISTICS_A differs from this
	 * one only in its host and takes the same four arguments.
	 */
	public static final String URL_VISIT_STATISTICS = "http://stat.learn.example/log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json";
    public static final String URL_VISIT_STATISTICS_A = "http://stat1.learn.example/log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json";
	public static final String URL_COURSE_STATISTICS_STUDENT = "http://ptr.learn.example/phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
	public static final String URL_COURSE_STATISTICS_STUDENT_A  = "http://mooc1.learn.example/phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
	public static final String URL_COURSE_STATISTICS_TEACHER = "http://ptr.learn.example/phone/getphonetjs?courseId=%s&classId=%s&schoolid=%s";
	public static final String URL_COURSE_STATISTICS_TEACHER_A = "http://mooc1.learn.example/phone/getphonetj?courseId=%s&classId=%s&schoolid=%s";
	/**
	 * Begins with "?", so it is a query suffix to append to an endpoint URL rather than a full
	 * URL. It takes ten arguments, and duration and isdrag must be integers for %d. akid and dtype
	 * are fixed.
	 */
	public static final String URL_PARMS_MOOC_VEDIO_PROGRESS_SAVE = "?otherInfo=nodeId_%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&dtype=Video&view=json";
	public static final String URL_CUSTOMER_SERVICE_ERYA = "http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_ERYA_ARG&style=1";
	public static final String URL_CUSTOMER_SERVICE_FANYA = "http://tb.53kf.com/webCompany.php?arg=YOUR_53KF_FANYA_ARG&style=1";
	public static final String URL_HOME_WORK = "http://ptr.learn.example/android/simulateLogin?courseId=%s&classId=%s&schoolId=%s&userId=%s&ut=%s&enc=%s";
	public static final String URL_LOGIN_FANYA = "http://sso.learn.example/sso/fycaslogin";
	public static final String URL_MOOC_SYSTEM = "http://www.learn.example/schoolapi/stype?fid=%s";
	public static final String URL_PUSH_HOME_WORK = "http://ptr.learn.example/android/toDoAndPending?courseId=%s&classId=%s&ut=%s&schoolid=%s&moocUserId=%s";




	public static final String URL_MOOC_ATTACHMENT_SETTING = URL_MOOC_BASE
			+ "knowledge/marg?clazzid=%s&courseid=%s&knowledgeid=%s&cardid=%s&userid=%s&view=json";


	public static final String URL_MOOC_SUBMIT_STUDY = URL_MOOC_BASE
			+ "job/submitstudy?node=%s&userid=%s&clazzid=%s&courseid=%s&view=json";

	public static final String URL_MOOC_SAVE_NOTE = URL_MOOC_BASE + "mobilenote/saveClazzNote";
	/**
	 * Classmate.convertToUser swaps the host of this template with String.replace for A-system
	 * users. This only works while the template starts with the exact URL_MOOC_BASE text, and the
	 * single %s is then filled with the user id.
	 */
	public static final String URL_MOOC_USER_IMAGE = URL_MOOC_BASE + "u/28/%s";
	public static final String URL_MOOC_ADD_DISCUSS_PUBLISH = URL_MOOC_BASE + "bbsapi/addDiscuss";
	public static final String URL_MOOC_ADD_DISCUSS_REPLY = URL_MOOC_BASE + "bbsapi/addClassDiscussReply";
	public static final String URL_MOOC_ADD_DISCUSS_PRAISE = URL_MOOC_BASE
			+ "bbsapi/addBBSPraise?schoolid=%s&discussid=%s&type=0&userid=%s&view=json";
	public static final String URL_MOOC_ADD_STU_TO_COURSE = URL_MOOC_BASE
			+ "clazz/studentapply?courseid=%s&clazzid=%s&studentids=%s&view=json";
	/**
	 * The second %s is a comma-separated field list nested inside course.fields(...). This is the
	 * same nesting that Clazz.appendUrlParms builds.
	 */
	public static final String URL_MOOC_GET_OPTIONAL_COURSE = URL_MOOC_BASE + "gas/optionalcourse?schoolid=%s&fields=course.fields(%s)&view=json";
	public static final String URL_FANYA_WORK = URL_COURSE_FANYA + "android/mworkspecial?workid=%s&schoolid=%s&needRedirect=true&knowledgeid=%s&courseid=%s&curschoolid=%s&userid=%s";
	public static final String URL_FANYA_NOTICE = URL_COURSE_FANYA
			+ "noticeApi/newlist?schoolid=%s&start=0&size=30&moocUserId=%s&view=json";
    /**
     * This _A form takes only the mooc user id, while URL_FANYA_NOTICE takes school id then user
     * id. Switching between the two means changing the argument list, not just the template.
     */
    public static final String URL_FANYA_NOTICE_A = FyConstantModule.URL_MOOC_BASE_A
            + "noticeApi/newlist?moocUserId=%s&start=0&size=30&view=json";
	public static final String URL_FANYA_NOTICE_CLASS = URL_COURSE_FANYA
			+ "noticeApi/phonelist?courseId=%s&moocUserId=%s&schoolid=%s&size=-1&start=0&ut=%s&classId=%s&enc=%s&view=json";
    /**
     * Same query as URL_FANYA_NOTICE_CLASS minus the trailing enc, so five arguments instead of
     * six in the same order.
     */
    public static final String URL_FANYA_NOTICE_CLASS_A = FyConstantModule.URL_MOOC_BASE_A
            + "noticeApi/phonelist?courseId=%s&moocUserId=%s&schoolid=%s&size=-1&start=0&ut=%s&classId=%s&view=json";
	public static final String URL_FANYA_NOTICE_SEND = URL_COURSE_FANYA
			+ "noticeApi/phoneadd?content=%s&schoolid=%s&title=%s&classId=%s&moocUserId=%s&ut=t&courseId=%s&enc=%s&view=json";
    /**
     * Drops the final enc, so six arguments instead of seven. In both forms ut is fixed to t
     * rather than passed in.
     */
    public static final String URL_FANYA_NOTICE_SEND_A = FyConstantModule.URL_MOOC_BASE_A
            + "noticeApi/phoneadd?content=%s&schoolid=%s&title=%s&classId=%s&moocUserId=%s&ut=t&courseId=%s&view=json";
	public static final String URL_FANYA_COURSEINFO = URL_COURSE_FANYA
			+ "schoolCourseInfo/courseAccessM?courseId=%s&userId=%s&schoolid=%s";

	public static final String URL_FANYA_COURSE_KEEP_ONLINE = URL_COURSE_FANYA
			+ "schoolCourseInfo/updateonlinetime?courseId=%s&userId=%s&schoolid=%s";

	public static final String URL_FANYA_GET_STUDENTS = URL_COURSE_FANYA
			+ "teachingClassApi/students?courseId=%s&classId=%s&schoolId=%s&start=0&size=-1&view=json";

	/**
	 * Uses a different API from URL_FANYA_GET_STUDENTS and has a fixed field expression. Its only
	 * %s is the id query value.
	 */
	public static final String URL_FANYA_GET_STUDENTS_A = FyConstantModule.URL_MOOC_BASE_A
			+ "gas/clazz?fields=person.fields(id,email,loginname,username,userid).limit(2).offset(1)&id=%s&view=json";

	public static final String URL_PASSPORT_CITYS = URL_PASSPORT_BASE + "org/allcity";
	public static final String URL_PASSPORT_SEARCH_SCHOOLS = URL_PASSPORT_BASE+"api/searchunits";
	public static final String URL_PASSPORT_SCHOOLS = URL_PASSPORT_BASE + "org/froms?cityid=%s&letter=&allowjoin=&pid=%s";

	public static final String URL_PASSPORT_SCHOOLINFO = URL_PASSPORT_BASE + "api/schoolinfo?schoolid=%s&enc=%s";

	public static final String URL_COURSE_INTRO = URL_MOOC_BASE + "phone/course/%s.html";

	public static final String URL_LAG_COMPLAIN = URL_MOOC_BASE + "erya/savephone";

	public static final String URL_VIDEO_SUBTITLE = URL_MOOC_BASE + "richvideo/subtitle?mid=%s&view=json";
	
	public static final String URL_CATCH_EXCEPTION = URL_MOOC_BASE + "erya/feedback";

}
