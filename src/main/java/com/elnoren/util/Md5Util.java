package com.elnoren.util;

/**
 * MD5 digests as lower-case hex (the app's helper, under the name the reader uses).
 */
public class Md5Util {

    public static String strToMd5(String s) {
        return com.gartetor.util.Md5Util.strToMd5_32(String.valueOf(s));
    }
}
