/*
 * Turns a string into its MD5 digest through MessageEncrypt. String.valueOf turns null into the
 * text "null", so a null argument digests those four letters and does not throw.
 */
package com.elnoren.util;

import com.elnoren.core.security.MessageEncrypt;

/**
 * MD5 digests as lower-case hex (the app's helper, under the name the reader uses).
 */
public class Md5Util {

    public static String strToMd5(String s) {
        return MessageEncrypt.getInstance("MD5").encode(String.valueOf(s));
    }
}
