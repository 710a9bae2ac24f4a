/*
 * ToggleButton whose state changes can be vetoed: setChecked, which clicks also reach through
 * toggle, asks an optional BeforeCheckedChangeListener first and applies the new state only if it
 * returns true. Without a listener it behaves like a plain ToggleButton.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * <p>扩展的开关按钮.</p>
 *<li>提供切换之前事件(<code>beforeCheckedChanged</code>)的拦截处理；
 *<li>如果设置拦截处理，那么就必须确保返回的拦截处理结果，否则按钮状态就不会发生切换！
 */
public class XToggleButton extends ToggleButton {

	public XToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public XToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressWarnings("unused")
	public XToggleButton(Context context) {
		super(context);
	}
	/**
	 * <p>切换之前事件(<code>beforeCheckedChanged</code>)处理器.
	 * <li>如果设置拦截处理，那么就必须确保返回的拦截处理结果，否则按钮状态就不会发生切换！
	 */
	public interface BeforeCheckedChangeListener {
		/**
		 * 改变切换状态，通过返回值来决定是否改变checked.
		 * @param buttonView
		 * @param isChecked next checked state
		 * @return true就进行状态的切换
		 */
		boolean beforeCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.CompoundButton#setChecked(boolean)
	 */
	@Override
	public void setChecked(boolean checked) {
		// Calls that would not change the state return early, so the listener is asked only about
		// real transitions; a false return leaves the button unchanged and no checked-change
		// callback fires.
		if(isChecked() != checked) {	//进行状态改变
			if(this.beforeCheckedChangeListener != null) {	//进行拦截处理
				if(this.beforeCheckedChangeListener.beforeCheckedChanged(this, checked)) {
					super.setChecked(checked);
				}
			}
			else {
				super.setChecked(checked);
			}
		}
	}
	BeforeCheckedChangeListener beforeCheckedChangeListener;
	/**
	 * @param beforeCheckedChangeListener the beforeCheckedChangeListener to set
	 */
	public void setBeforeCheckedChangeListener(
			BeforeCheckedChangeListener beforeCheckedChangeListener) {
		this.beforeCheckedChangeListener = beforeCheckedChangeListener;
	}

}
