// Stand-in for MuPDF's Android library (not served by any registry): a text block (paragraph) of a page.
package com.artifex.mupdf;

public class BlockInfo {
    public float x0, y0, x1, y1;
    public LineInfo[] lines;
}
