// Stand-in for the com.android.common helper library (not served by any registry): date formatting (times in milliseconds).
package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** e.g. "2014-03-05 14:07" */
    public static String getDateTimeStr(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** e.g. "2014-03-05" */
    public static String getDateStr(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** How long ago: "刚刚", "5分钟前", "3小时前", "2天前", or the date after 30 days. */
    public static String getDateToNow(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return getDateStr(time);
    }

    /** "今天 14:07" today, "03-05 14:07" this year, else the full date and time; "" for no time. */
    public static String getDateForNoteStr(long time) {
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return getDateTimeStr(time);
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "今天 " + format("HH:mm", time);
        }
        return format("MM-dd HH:mm", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
