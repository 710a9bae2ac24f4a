/*
 * Represents one laid-out character: its code point, its place in the text as content id plus
 * offset, its index within the line, and its box on the page. The geometry methods build Points
 * and Rects from x, y, width and lineHeight. Each can be shifted by an x/y offset, so callers can
 * place the word in another coordinate space.
 */
package com.elnoren.reader.document;

import android.graphics.Point;
import android.graphics.Rect;

public class WordInfo {
	public int index;
	public int lineIndex;
	public int totalWords;
	public int WordUnicod = 0;

	public int contentID = 0;
	public int offset = 0;// 就是正常的偏移量

	public int x = 0;
	public int y = 0;
	public int width = 10;
	public int height = 10;
	public int lineHeight = 10;

	public int fontSize;
	public int titleType;
	public short Bold;
	public boolean isItalic;

	public String toString() {
		String rtVal = "index:" + index + ", lineIndex:" + lineIndex + ", lineHeight:" + lineHeight;
		rtVal += ", WordUnicod:" + WordUnicod + "=" + String.valueOf((char) WordUnicod);
		rtVal += ", contentID:" + contentID + ", offset:" + offset + ", x:" + x + ", y:" + y;
		rtVal += ", width:" + width + ", height:" + height;
		return rtVal;
	}

	public String toRecord() {
		return contentID + "|" + offset;
	}

	public String toWord() {
		return String.valueOf((char) WordUnicod);
	}

	public String unicodeToWord(int unicode) {
		return String.valueOf((char) unicode);
	}

	public int getLineIndex() {
		return this.lineIndex;
	}

	public void setLineIndex(int idx) {
		this.lineIndex = idx;
	}

	/**
	 * Copies position, ids and box, but not fontSize, titleType, Bold or isItalic.
	 */
	public void setWordInfo(WordInfo wi) {
		this.index = wi.index;
		this.lineIndex = wi.lineIndex;
		this.totalWords = wi.totalWords;
		this.WordUnicod = wi.WordUnicod;
		this.contentID = wi.contentID;
		this.offset = wi.offset;
		this.x = wi.x;
		this.y = wi.y;
		this.width = wi.width;
		this.height = wi.height;
		this.lineHeight = wi.lineHeight;
	}

	public boolean isFirst() {
		boolean rtVal = false;
		if (this.index == 0) {
			rtVal = true;
		}

		return rtVal;
	}

	public boolean isLast() {
		boolean rtVal = false;

		// Last when index equals totalWords-1: index 9 with totalWords 10 gives true.
		if (this.index == this.totalWords - 1) {
			rtVal = true;
		}

		return rtVal;
	}

	public Point getXY() {
		return getXY(0, 0);
	}
	
	public Point getSize(){
		return new Point(this.width, this.lineHeight);
	}

	public Rect getRect() {
		return getRect(0, 0);
	}
	public int getLineHeight(){
		return this.lineHeight;
	}

	/**
	 * The Rect's height comes from lineHeight, not height, so the box spans the full line. For
	 * example, x=20, y=100, width=12, lineHeight=30 with offsets (5,0) gives (25,100,37,130).
	 */
	public Rect getRect(int xoff, int yoff) {
		int newX = this.x + xoff;
		int newY = this.y + yoff;
		Rect rtVal = new Rect(newX, newY, this.width + newX, this.lineHeight + newY);
		return rtVal;
	}

	public Point getXY(int xoff, int yoff) {
		return new Point(this.x + xoff, this.y + yoff);
	}

	public int getRight() {
		return getRight(0);
	}

	public int getRight(int xoff) {
		return (x + xoff + width);
	}

	public Point getCenterXY() {
		return getCenterXY(0, 0);
	}

	public Point getCenterXY(int xoff, int yoff) {
		// Integer division rounds the half size down: width 15 puts the center at x+7.
		return new Point(x + this.width / 2 + xoff, y + this.lineHeight / 2 + yoff);
	}
}
