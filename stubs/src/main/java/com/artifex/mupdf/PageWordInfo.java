// Stand-in for MuPDF's Android library (not served by any registry): the text of a page, block by block.
package com.artifex.mupdf;

public class PageWordInfo {
    public BlockInfo[] blocks;
}
