// Stand-in for MuPDF's Android library (not served by any registry): a word's box on a page.
package com.artifex.mupdf;

public class WordInfo {
    public float x0, y0, x1, y1;
    public String text;
}
