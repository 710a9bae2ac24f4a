/*
 * Writes the chosen reading style as an int under "myStyle" in the "rss" preferences, committing
 * at once.
 */
package com.gartetor.dao;

import android.content.Context;

/**
 * Preferences of the resource channels.
 */
public class RssSharedData {

    private static final String PREFS = "rss";

    public static void saveMyStyle(Context context, int style) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("myStyle", style).commit();
    }
}
