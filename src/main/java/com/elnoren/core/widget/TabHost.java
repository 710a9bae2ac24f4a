/*
 * Keeps one tab button selected at a time and routes selection changes through an optional
 * listener. Requests from selected(int, true) go to fireSelectedEvent, which lets onSelected veto
 * the switch; the private selected(TabButton) then clears the old button, reports it through
 * onUnselected and marks the new one. After inflation, buttons already flagged as selected are
 * adopted without asking onSelected. Every child must be a TabButton or the scans throw.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 
 *<li>标签主机:用于管理标签按钮选择之间的切换事件的转发处理.
 */
public class TabHost extends LinearLayout {
	/**
	 * 选择事件监听器.
	 */
	public static interface OnSelectedListener {
		/**
		 * 选择事件:<br>
		 * @param itemId 被选择的标签按钮编号
		 * @return true继续运行，否则就中断处理
		 */
		public boolean onSelected(int itemId);

		/**
		 * 非选择事件:<br>
		 * @param itemId 被选择的标签按钮编号
		 */
		public void onUnselected(int itemId);

	}
	@SuppressWarnings("unused")
	public TabHost(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public TabHost(android.content.Context context) {
		super(context);
	}
	/**
	 * 用于标记当前选择的视图.
	 */
	private TabButton selected;
	
	OnSelectedListener onSelectedListener;
	/**
	 * 用于处理选择事件.
	 * @param itemId 标签按钮编号
	 * @param selected 标签按钮视图
	 */
	void fireSelectedEvent(int itemId, TabButton selected) {
		// Picking the current button again does nothing, and a false from onSelected leaves the
		// old button selected.
		if (this.selected != selected) {	//非相同按钮事件的选择
			if(onSelectedListener != null) {
				if(onSelectedListener.onSelected(itemId)) {	//处理结果成功
					selected(selected);	//选择按钮进行tab切换
				}
			}
			else {	//无论如何都要切换标签页面
				selected(selected);
			}
		}
	}
	/**
	 * 选择编号对应标签按钮.
	 * @param itemId 标签按钮编号
	 * @param tiggerEvent 
	 * true(选择标签按钮进行切换，同时调用事件设置的处理过程，若设置了事件处理器的话)，
	 * false(仅进行按钮切换，不调用事件处理)
	 */
	public void selected(int itemId, boolean tiggerEvent) {
		int c = getChildCount();
		for(int i = 0; i < c; i++) {
			View v = getChildAt(i);
			if(!(v instanceof TabButton)) {	//只处理TabButton
				throw new IllegalStateException("TabHost can't contain the other views except TabButton.");
			}
			TabButton tb = (TabButton)v;
			// Every child with this id is handled, not just the first; with tiggerEvent false
			// onSelected is skipped but onUnselected still fires for the old button.
			if(tb.getItemId() == itemId) {	//按钮编号相等
				if(tiggerEvent)	//标签按钮切换标签页面 & 事件处理
					fireSelectedEvent(itemId, tb);
				else
					selected(tb);	//such as init state.
			}
		}
	}
	private void selected(TabButton selected) {
		if (this.selected != null) {	//清空选择
			this.selected.setSelected(false);
			if(onSelectedListener != null)
				onSelectedListener.onUnselected(this.selected.getItemId());
		}
		
		this.selected = selected;
		this.selected.setSelected(true);	//选择标签按钮切换标签页视图
	}
	/**
	 * 设置选择事件监听器.
	 * @param onSelectedListener
	 */
	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		int c = getChildCount();
		for(int i = 0; i < c; i++) {
			View v = getChildAt(i);
			if(!(v instanceof TabButton)) {	//只处理TabButton
				throw new IllegalStateException("TabHost can't contain the other views except TabButton.");
			}
			
			TabButton tb = (TabButton)v;
			// With several flagged children each one replaces the previous, so the last flagged
			// child stays selected.
			if(tb.selected) {	//标记为选择的按钮，without event
				selected(tb);
			}
		}
	}
	/**
	 * 清空所有Tab标签的选择状态.
	 */
	public void unSelected() {
		// Clears the selection without calling onUnselected.
		if(selected != null) {
			selected.setSelected(false);			
		}
		
		selected = null;
	}
	/**
	 * @return 当前选择的标签按钮(null表示无)
	 */
	public View getSelected() {
		return selected;
	}
	/**
	 * @return 当前选择的标签按钮编号(-1表示无)
	 */
	public int getSelectedItemId() {
		// -1 also means no selection, so a button whose item id is -1 looks unselected here.
		return selected == null? -1: selected.getItemId();
	}
	
}
