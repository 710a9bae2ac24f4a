/*
 * Maps a page mode to its index in STATES by linear search; a mode not in STATES gives 0, the
 * first entry.
 */
package com.elnoren.reader.util;

/**
 * Where each page mode stands in the settings' list.
 */
public class PageModeUtil {

    /** The page modes in list order. */
    public static final int[] STATES = { 0, 1 };

    public static int getPosByState(int state) {
        for (int i = 0; i < STATES.length; i++) {
            if (STATES[i] == state) {
                return i;
            }
        }
        return 0;
    }
}
