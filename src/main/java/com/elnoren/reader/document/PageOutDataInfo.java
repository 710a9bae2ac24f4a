/*
 * Bundles a page's bitmap data, its word layout and its media regions, and maps a tap point to the
 * media region under it.
 */
package com.elnoren.reader.document;

public class PageOutDataInfo {
	public BitmapData bitmapData;
	public PageWordInfo pageWordsInfo;
	public MultimediaPage[] mediaPages;

	public PageOutDataInfo() {
	}

	/***
	 * 通过屏幕的点击坐标，来确定用户点击了哪个MultimediaPage对象
	 */
	public MultimediaPage clickOnMultimediaPage(final int x, final int y) {
		if (mediaPages != null) {
			for (MultimediaPage mediaPage : mediaPages) {
				// Edges are inclusive, and where regions overlap the first one in array order
				// wins.
				if (x >= mediaPage.getLeftTopX() && x <= mediaPage.getRightBottomX() && y >= mediaPage.getLeftTopY() && y <= mediaPage.getRightBottomY()) {
					return mediaPage;
				} 
			}
			return null;
		} else {
			return null;
		}
	}
}
