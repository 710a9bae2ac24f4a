// Stand-in for MuPDF's Android library (not served by any registry): a text line of a page.
package com.artifex.mupdf;

public class LineInfo {
    public float x0, y0, x1, y1;
    public SpanInfo[] spans;
}
