/*
 * ListView whose fading-edge color comes from the fadeColor entry of the ExtAttribute styleable,
 * looked up by name through Res at construction. getSolidColor returns it, and the framework uses
 * that color when drawing fading edges; a missing attribute gives 0, which keeps the usual fade.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elnoren.core.Res;

/**
 * <p>{@link android.widget.ListView}扩展类.</p>
 */
public class XListView extends ListView
{
	private int fadeColor;
	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initAttribute(context, attrs);
	}
	
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initAttribute(context, attrs);
	}

	/**
	 * No attributes are read here, so fadeColor stays 0.
	 */
	@SuppressWarnings("unused")
	public XListView(Context context) {
		super(context);
	}
	/**
	 * 初始化属性.
	 * @param context
	 * @param attrs
	 */
	private void initAttribute(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, 
				Res.getResourceDeclareStyleableIntArray(context, "ExtAttribute"));
		this.fadeColor = typedArray.getColor(
				Res.getResourceDeclareStyleableInt(context, "ExtAttribute_fadeColor")
				, 0);
		typedArray.recycle();
	}
	@Override
	public int getSolidColor() {	//使用属性中设置的渐隐颜色
		return fadeColor;
	}
}
