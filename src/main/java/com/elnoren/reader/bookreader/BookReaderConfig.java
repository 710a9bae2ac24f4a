/*
 * Persists the reader's integer settings in the private "reader_config" SharedPreferences. Each
 * named getter and saver wraps getConfig or saveConfig with its own key and default, and other
 * code uses the generic pair for keys such as epubZoomRatio.
 */
package com.elnoren.reader.bookreader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's display settings, kept for the next opening: brightness (0..255, -1 the
 * system's), page mode (0 slide across, 1 curl, 2 slide down), read mode (0 day, 1 night), screen
 * close mode (0 system, 1/2/3 5/10/30 minutes, 100 never), orientation (1 portrait, 0 landscape)
 * and the note tools' settings.
 */
public class BookReaderConfig {

    private final SharedPreferences preferences;

    public BookReaderConfig(Context context) {
        preferences = context.getSharedPreferences("reader_config", Context.MODE_PRIVATE);
    }

    public int getConfig(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void saveConfig(String key, int value) {
        // commit writes synchronously on the caller's thread, so the value is stored when this
        // returns.
        preferences.edit().putInt(key, value).commit();
    }

    public int getAlpha() {
        // -1, the default, means the system's brightness.
        return getConfig("alpha", -1);
    }

    public void saveAlpha(int alpha) {
        saveConfig("alpha", alpha);
    }

    public int getPageMode() {
        return getConfig("pageMode", 0);
    }

    public void savePageMode(int pageMode) {
        saveConfig("pageMode", pageMode);
    }

    public int getReadMode() {
        return getConfig("readMode", 0);
    }

    public void saveReadMode(int readMode) {
        saveConfig("readMode", readMode);
    }

    public int getScreenCloseMode() {
        return getConfig("screenCloseMode", 0);
    }

    public void saveScreenCloseMode(int mode) {
        saveConfig("screenCloseMode", mode);
    }

    public int getOrientation() {
        // Portrait (1) is the default until an orientation is saved.
        return getConfig("orientation", 1);
    }

    public void saveOrientation(int orientation) {
        saveConfig("orientation", orientation);
    }

    public boolean isOrientationPortrait() {
        return getOrientation() == 1;
    }
}
