/*
 * In-page link with an index, a rectangle given by its left-top and right-bottom corners, and a
 * target URL; rect builds a Rect from those corners.
 */
package com.elnoren.reader.document;

import android.graphics.Rect;

public class InterLink {

	private int index = 0;
	private int lefttop_x = 0;
	private int lefttop_y = 0;
	private int rightbottom_x = 0;
	private int rightbottom_y = 0;
	private String url = "";
	
	@Override
	public String toString() {
		return "index:"+index
				+", left-top (x:"+lefttop_x
				+", y:"+lefttop_y
				+"), rightbottom (x:"+rightbottom_x
				+", y:"+rightbottom_y
				+"), url:"+url;
	}


	/**
	 * Returns a new Rect on each call, so changing it does not move the link. The corners are not
	 * reordered, so swapped corners give an empty rectangle.
	 */
	public Rect rect() {
		return new Rect(lefttop_x, lefttop_y, rightbottom_x, rightbottom_y);
	}
	
	public InterLink() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int idx) {
		index = idx;
	}

	public int getLeftTopX() {
		return lefttop_x;
	}

	public void setLeftTopX(int x) {
		lefttop_x = x;
	}

	public int getLeftTopY() {
		return lefttop_y;
	}

	public void setLeftTopY(int y) {
		lefttop_y = y;
	}

	public int getRightBottomX() {
		return rightbottom_x;
	}

	public void setRightBottomX(int x) {
		rightbottom_x = x;
	}

	public int getRightBottomY() {
		return rightbottom_y;
	}

	public void setRightBottomY(int y) {
		rightbottom_y = y;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String uri) {
		url = uri;
	}
}
