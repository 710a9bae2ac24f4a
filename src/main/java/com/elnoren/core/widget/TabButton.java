/*
 * A tab built from styled attributes. The constructor reads itemId, the selected flag, a layout,
 * an icon and a label from the TabButton styleable, found by name through Res, then inflates the
 * layout into itself and fills the icon and label views. Clicks go to the parent view, which must
 * be a TabHost.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.Res;

/**
 * 标签按钮: 显示 tabLayout (默认 tab_button) 中的图标和文字; 点击时交给所在的 {@link TabHost} 切换选择.
 */
public class TabButton extends LinearLayout implements View.OnClickListener {
	/**
	 * -1 when the layout gives no itemId.
	 */
	private int itemId;
	/** Marked selected in the layout; TabHost selects it when inflated. */
	boolean selected;

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				Res.getResourceDeclareStyleableIntArray(context, "TabButton"));
		itemId = a.getInt(Res.getResourceDeclareStyleableInt(context, "TabButton_itemId"), -1);
		selected = a.getBoolean(Res.getResourceDeclareStyleableInt(context, "TabButton_selected"), false);
		// A custom tabLayout must contain views with ids tab_button_icon and tab_button_label, or
		// the calls below fail on a null view.
		int layout = a.getResourceId(Res.getResourceDeclareStyleableInt(context, "TabButton_tabLayout"),
				Res.getLayoutId(context, "tab_button"));
		LayoutInflater.from(context).inflate(layout, this);
		((ImageView) findViewById(Res.getId(context, "tab_button_icon"))).setImageDrawable(
				a.getDrawable(Res.getResourceDeclareStyleableInt(context, "TabButton_icon")));
		((TextView) findViewById(Res.getId(context, "tab_button_label"))).setText(
				a.getText(Res.getResourceDeclareStyleableInt(context, "TabButton_label")));
		// Recycled only after every attribute, icon and label included, has been read.
		a.recycle();
		setOnClickListener(this);
	}

	public int getItemId() {
		return itemId;
	}

	/**
	 * Passes itself with its itemId; a parent that is not a TabHost throws ClassCastException on
	 * the first click.
	 */
	@Override
	public void onClick(View v) {
		((TabHost) getParent()).fireSelectedEvent(itemId, this);
	}
}
