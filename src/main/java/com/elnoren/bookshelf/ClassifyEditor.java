/*
 * An EditText that switches between a plain look and an editable look and reports when editing
 * ends. setEditMode swaps the background and, when turned off, removes focusability; in edit mode
 * a touch release makes the field focusable again and marks it dirty. An IME action or losing
 * focus ends the edit through FinishedCallback, and an accepted onFinishedEdited clears the dirty
 * flag. The back key calls onSuperPressBack only when the field is clean; otherwise it just clears
 * the flag.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elnoren.core.Res;

public class ClassifyEditor extends EditText
{
	public static interface FinishedCallback
	{
		public  boolean onFinishedEdited(ClassifyEditor editor);
		public void onSuperPressBack(ClassifyEditor editor);
	}
	
	/**
	 * Package-visible; while null, back-key and focus-loss reporting are off and onEditorAction
	 * skips finishEdit.
	 */
	FinishedCallback callback;
	private Drawable editModeDrawable;
	private Drawable defaultDrawable;
	/**
	 * Returned by the overridden isInEditMode, so framework checks of that method see this flag.
	 */
	private boolean isEditMode;
	//是否脏了
	private boolean isDirty;
	public  ClassifyEditor(Context context, AttributeSet attrs) 
	{
		// Styling defaults to the platform buttonStyle attribute unless the caller passes another.
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ClassifyEditor(Context context) 
	{
		this(context, null);
	}


	public ClassifyEditor(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				Res.getResourceDeclareStyleableIntArray(context, "ClassifyEditor"), defStyle, 0);
		// Done is the IME action offered, and onEditorAction routes it to finishEdit.
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		editModeDrawable = a.getDrawable(Res.getResourceDeclareStyleableInt(context, "ClassifyEditor_editModeDrawable"));
		a.recycle();
		// Falls back to the platform edit_text drawable when the ClassifyEditor_editModeDrawable
		// attribute is absent.
		if(editModeDrawable == null)
		{
			editModeDrawable = context.getResources().getDrawable(android.R.drawable.edit_text);
		}
		// Captured after super has applied the style, so leaving edit mode restores the look the
		// view was created with.
		defaultDrawable = getBackground();
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
		Log.e("ime", "onKeyPreIme");
		if(callback != null)
		{
			if(event.getAction() == KeyEvent.ACTION_UP)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					// On release, a clean field hands back to the callback; after a touch has
					// marked it dirty, the first back release only clears the flag and a second
					// one calls onSuperPressBack.
					if(!isDirty())
						callback.onSuperPressBack(this);
					else
						setDirty(false);
				}
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) 
	{
		Log.e("ime", "onFocusChanged");
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus in edit mode counts as finishing; the flag is cleared only if the callback
		// accepts.
		if(!focused && isEditMode && callback != null)
		{
			if(callback.onFinishedEdited(this))
			{
				setDirty(false);
			}
		}
	}

	@Override
	public void onEditorAction(int actionCode) 
	{
		// Each listed action ends the edit the same way; all actions still reach super.
		switch (actionCode) 
		{
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_NEXT:
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
				if(callback != null)
				{
					Log.e("ime", "onEditorAction");
					finishEdit();
				}
				break;
			default:break;
		}
		super.onEditorAction(actionCode);
	}
	
	/**
	 * Precondition: callback is non-null, since it is called without a check.
	 */
	public void finishEdit()
	{
		if(callback.onFinishedEdited(ClassifyEditor.this))
		{
			setDirty(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		Log.e("ime", "onTouchEvent");
		// Only a touch release in edit mode restores focusability removed by cannelEdit.
		if(isEditMode && event.getAction() == MotionEvent.ACTION_UP)
		{
			requestEdit();
			setDirty(true);
		}
		return super.onTouchEvent(event);
	}

	public void setFinishedCallback(FinishedCallback callback)
	{
		Log.e("ime", "setFinishedCallback");
		this.callback = callback;
	}
	
	public void setEditMode(boolean isEditMode)
	{
		// Unchanged mode is a no-op, so the background is not reset and cannelEdit not repeated.
		if(isEditMode != this.isEditMode)
		{
			this.isEditMode = isEditMode;
			setBackgroundDrawable(this.isEditMode ? editModeDrawable : defaultDrawable);
			if(!isEditMode)
			{
				cannelEdit();
			}
		}
	}
	
	@Override
	public boolean isInEditMode() {
		return isEditMode;
	}
	
	private void requestEdit()
	{
		if(isEditMode)
		{
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
	}
	
	/**
	 * Clears both focus flags; requestEdit sets them again on the next tap in edit mode.
	 */
	public void cannelEdit()
	{
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	@Override
	public boolean isDirty() 
	{
		return isDirty;
	}

	public void setDirty(boolean isDirty) 
	{
		this.isDirty = isDirty;
	}

}
