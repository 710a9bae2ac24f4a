/*
 * Wraps a shared request helper so that a failed GET of url yields null instead of throwing an
 * IOException; every caller must handle a null result.
 */
package com.elnoren.video.util;

import java.io.IOException;

public class NetUtil {

    /** The body of a successful answer to a GET of url (UTF-8), or null. */
    public static String getString(String url) {
        try {
            return com.gartetor.util.NetUtil.request(url, null);
        } catch (IOException e) {
            L.e("NetUtil", url + ": " + e);
            return null;
        }
    }
}
