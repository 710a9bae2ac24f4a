/*
 * Describes one highlight or annotation on a page: its start and end points, color, note text, the
 * XML elements around it and the rectangles covering the highlighted lines. Instances are ordered
 * by their starting y. The boxes can be sorted into reading order and padded into larger hit
 * areas.
 */
package com.elnoren.reader.document;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * 高亮笔记对象
 */
public class HighLightInfo implements Comparable<HighLightInfo>{

	public int pageType;          //页面类型
	public int pageNo;            //当前页码
	public int noteType;
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	public int color;
	public String noteText;       //批注文字
	public int imgWidth;          //对应的手机截屏图片宽
	public int imgHeight;         //对应的手机截屏图片高
	public Element mXmlSelf;      //笔记外部包裹着笔记的html标签
	public Element mXmlParent;    //上面标签的父级标签
	public RectF boxes[];         //该行或者矩形框
	public long dateTime;         //笔记的创建时间
	public RectF noteTagRect;    //笔记图标的矩形
	public String tipText;       //鼠标点击笔记图标时，弹窗显示的文字
	
	@Override
	public int compareTo(HighLightInfo another) {
		// The float difference is truncated to int, so starts less than one unit apart compare as
		// equal; for example, 10.2 and 10.8 give (int)(-0.6) = 0.
		return (int)(this.startY-another.startY);
	}
	
	/**
	 * <p>描述:高亮区域排序</p>
	 */
	public void sortBoxes(){
		if(boxes != null){
			Comparator<RectF> comp = new Comparator<RectF>() {

				@Override
				public int compare(RectF lhs, RectF rhs) {
					// Boxes that do not overlap vertically are ordered top to bottom. Boxes
					// sharing any vertical range are treated as one line and ordered left to right
					// by their truncated left difference.
					if(lhs.bottom<rhs.top){
						return -1;
					}else if(rhs.bottom<lhs.top){
						return 1;
					}else{
						return (int) (lhs.left-rhs.left);
					}
				}
			};
			Arrays.sort(boxes, comp);
		}
	}
	
	/**
	 * <p>描述:加上空隙</p>
	 */
	public RectF[] dealBoxesSpace(int distance){
		// Sorts boxes in place first, then returns padded copies and leaves boxes unchanged. A
		// distance below 1 becomes 10, and with null or empty boxes the same array is returned.
		// For example, box (10, 20, 50, 40) with distance 5 becomes (5, 15, 55, 45).
		sortBoxes();
		RectF[] space_rects = null;
		if(boxes != null && boxes.length>=1){
			if(distance<1) distance = 10;
			space_rects = new RectF[boxes.length];
			for (int i = 0; i < boxes.length; i++) {
				space_rects[i] = new RectF(boxes[i]);
				space_rects[i].top -= distance;
				space_rects[i].left -= distance;
				space_rects[i].right += distance;
				space_rects[i].bottom += distance;
			}
		}else{
			space_rects = boxes;
		}
		return space_rects;
	}

	@Override
	public String toString() {
		return "HighLightInfo ["
				+ "pageType=" + pageType + ", "
				+ "pageNo=" + pageNo + ", "
				+ "noteType=" + noteType + ", "
				+ "startX=" + startX + ", "
				+ "startY=" + startY + ", "
				+ "endX=" + endX + ", "
				+ "endY=" + endY + ", "
				+ "color=" + color + ", "
				+ "noteText=" + noteText + ", "
				+ "imgWidth=" + imgWidth + ", "
				+ "imgHeight=" + imgHeight + ", "
				+ "mXmlSelf=" + mXmlSelf + ", "
				+ "mXmlParent=" + mXmlParent + ", "
				+ "boxes=" + Arrays.toString(boxes) + ", "
				+ "noteTagRect=" + noteTagRect + ", "
				+ "tipText=" + tipText + "]";
	}
	
	
}
