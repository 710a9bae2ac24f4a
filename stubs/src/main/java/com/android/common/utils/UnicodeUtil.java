// Stand-in for the com.android.common helper library (not served by any registry): decodes escaped Unicode.
package com.android.common.utils;

public class UnicodeUtil {

    /** Turns each "\\uXXXX" or "/uXXXX" escape into its character; other text stays. */
    public static String decodeUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if ((c == '\\' || c == '/') && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
}
