// Stand-in for the com.android.common helper library (not served by any registry): string helpers.
package com.android.common.utils;

public class StringUtils {

    /** True for null or blank text. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Drops the line breaks at both ends. */
    public static String trimNewLine(String str) {
        return str.replaceAll("^[\\r\\n]+|[\\r\\n]+$", "");
    }
}
