/*
 * Wraps an MD5 MessageEncrypt encoder in one static call.
 */
package com.gartetor.util;

import com.elnoren.core.security.MessageEncrypt;

public class Md5Util {

    /** Lower-case 32-digit hex MD5 of the UTF-8 bytes of s. */
    public static String strToMd5_32(String s) {
        return MessageEncrypt.getInstance("MD5").encode(s);
    }
}
