/*
 * A plain data holder with public fields and no checks; each starts at null or zero until the
 * engine sets it.
 */
package com.elnoren.reader.document;

/**
 * One catalogue entry of an EPUB book, filled by the EPUB engine: its title, its index in the
 * catalogue, its level (1 the top), its id and the page it starts at.
 */
public class bookCatelog {
    public String title;
    public int index;
    public int level;
    public int id;
    public int startPage;
}
