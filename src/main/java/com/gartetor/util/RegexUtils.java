/*
 * Tests whether a trimmed, non-null string is an http, https or ftp URL that contains no
 * whitespace.
 */
package com.gartetor.util;

import java.util.regex.Pattern;

public class RegexUtils {

    private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);

    public static boolean checkUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }
}
