/*
 * Pairs a display name with the page mode value that the settings store when that entry is chosen;
 * both are fixed at construction.
 */
package com.elnoren.reader;

/**
 * A page-turning mode offered in the settings: its name and the page mode it stands for.
 */
public class PageMode {

    private String name;
    private int readInfoState;

    public PageMode(String name, int readInfoState) {
        this.name = name;
        this.readInfoState = readInfoState;
    }

    public String getName() {
        return name;
    }

    /** The page mode (BookReaderConfig): 0 slide across, 1 curl. */
    public int getReadInfoState() {
        return readInfoState;
    }
}
