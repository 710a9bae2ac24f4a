// Stand-in for MuPDF's Android library (not served by any registry): a run of words on a line.
package com.artifex.mupdf;

public class SpanInfo {
    public float x0, y0, x1, y1;
    public WordInfo[] words;
}
