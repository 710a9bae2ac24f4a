/*
 * Holds the WeChat app id, filled in at run time, and the action string that a WeChat link uses to
 * open a shared RSS item.
 */
package com.elnoren.share;

public class Constants {

    /** The app's WeChat id, set by the Application. */
    public static String APP_ID_WEIXIN;

    public static class WxAction {
        /** Opens a shared RSS item (extra "id") from a WeChat link. */
        public static final String WxGoRssAction = "com.elnoren.share.WxGoRssAction";
    }
}
