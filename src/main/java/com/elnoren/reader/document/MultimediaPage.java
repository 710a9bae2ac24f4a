/*
 * Describes one media region on a page: a type code, a file path and file type, and a rectangle
 * given by its left-top and right-bottom corners. PageOutDataInfo hit-tests taps against these
 * corners, and rect() returns them as an android Rect.
 */
package com.elnoren.reader.document;

import android.graphics.Rect;

public class MultimediaPage {
	public static final int TYPE_IMAGE = 1;//图片类型
	public static final int TYPE_LINK = 2;//网页连接类型
	public static final int TYPE_VIDEO = 3;//视频类型
	private String filePath;
	private String fileType;
	/**
	 * Meant to hold one of the TYPE_ constants above; the setter stores any int as given.
	 */
	private int type;
	private int index = 0;
	private int lefttop_x = 0;
	private int lefttop_y = 0;
	private int rightbottom_x = 0;
	private int rightbottom_y = 0;

	public String toString() {
		return "index:" + index + ", left-top (x:" + lefttop_x + ", y:" + lefttop_y + "), rightbottom (x:" + rightbottom_x + ", y:" + rightbottom_y + ")";
	}

	/**
	 * Builds a new Rect on each call in left, top, right, bottom order, so changing the returned
	 * Rect does not move the region.
	 */
	public Rect rect() {
		return new Rect(lefttop_x, lefttop_y, rightbottom_x, rightbottom_y);
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int idx) {
		this.index = idx;
	}

	public int getLeftTopX() {
		return this.lefttop_x;
	}

	public void setLeftTopX(int x) {
		this.lefttop_x = x;
	}

	public int getLeftTopY() {
		return this.lefttop_y;
	}

	public void setLeftTopY(int y) {
		this.lefttop_y = y;
	}

	public int getRightBottomX() {
		return this.rightbottom_x;
	}

	public void setRightBottomX(int x) {
		this.rightbottom_x = x;
	}

	public int getRightBottomY() {
		return this.rightbottom_y;
	}

	public void setRightBottomY(int y) {
		this.rightbottom_y = y;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

}
