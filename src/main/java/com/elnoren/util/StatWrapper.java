/*
 * Sends reader usage events by reflection: each public method passes its own name to send, which
 * calls the static method with that name and a Context parameter on proxy. Nothing is sent until
 * proxy is set. A failed lookup or call is logged and never thrown back, so these calls cannot
 * break the reader.
 */
package com.elnoren.util;

import android.content.Context;
import android.util.Log;

/**
 * Reader usage events, handed to the same-named static method of the app's statistics class
 * (proxy), when it has one.
 */
public class StatWrapper {

    /**
     * When left null, getMethod throws a NullPointerException, which send catches, so events are
     * only logged as not sent.
     */
    public static Class<?> proxy;

    private static void send(String event, Context context) {
        try {
            // The target must be a public static method taking exactly one Context; invoke with a
            // null receiver works only on a static method.
            proxy.getMethod(event, Context.class).invoke(null, context);
        } catch (Exception e) {
            // This covers a missing method, a null proxy and an exception thrown by the target.
            Log.w("StatWrapper", event + " not sent: " + e);
        }
    }

    public static void onPause(Context context) {
        send("onPause", context);
    }

    public static void onAnnoList(Context context) {
        send("onAnnoList", context);
    }

    public static void onShareAnno(Context context) {
        send("onShareAnno", context);
    }

    public static void onOpenSharedAnno(Context context) {
        send("onOpenSharedAnno", context);
    }

    public static void onAnnoLine(Context context) {
        send("onAnnoLine", context);
    }

    public static void onAnnoLiberaline(Context context) {
        send("onAnnoLiberaline", context);
    }

    public static void onAnnoHighlight(Context context) {
        send("onAnnoHighlight", context);
    }

    public static void onAnnohLink(Context context) {
        send("onAnnohLink", context);
    }

    public static void onAnnoNote(Context context) {
        send("onAnnoNote", context);
    }

    public static void onAnnoBrush(Context context) {
        send("onAnnoBrush", context);
    }

    public static void onAnnoChangeColor(Context context) {
        send("onAnnoChangeColor", context);
    }

    public static void onAnnoChangeLine(Context context) {
        send("onAnnoChangeLine", context);
    }
}
