/*
 * Null-tolerant emptiness checks: isEmpty counts spaces as content, while isBlank ignores them.
 */
package com.gartetor.util;

public class TextUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
