/*
 * Static string helpers: an emptiness test, UTF-8 URL encoding, lenient int parsing and literal
 * splitting.
 */
package com.elnoren.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String utf8Url(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number in s, or 0 when s is not one.
     */
    public static int parseInt(String s) {
        try {
            // Catching RuntimeException also covers a null s and out-of-range numbers; surrounding
            // spaces are allowed, so " 42 " gives 42.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Splits at each occurrence of the literal separator, keeping empty parts.
     */
    public static String[] split(String s, String separator) {
        // Quoting treats regex characters literally, and limit -1 keeps trailing empty parts:
        // "a,," split at "," gives ["a", "", ""].
        return s.split(Pattern.quote(separator), -1);
    }
}
