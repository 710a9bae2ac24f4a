/*
 * Edits the text of one TagLayer. It inflates a layout with a text field and a delete button, and
 * is bound to its layer through setTarget. When a touch on the editor is released, the field's
 * text is written into the layer, the layer's short label is refreshed, the layer saves itself,
 * and the soft keyboard is hidden. The delete button deletes the bound layer and then tells the
 * optional NoteMenuAction.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.core.Res;

/**
 * 标签编辑器。标签编辑结束，自动保存并与TagLayer完成关联
 */
public class TagEditor extends LinearLayout 
{
	public NoteEditText mTagText;
	/**
	 * The layer being edited. It stays null until setTarget is called, and tagEditorAction does
	 * nothing while it is null.
	 */
	private TagLayer target;
	public NoteContainer mNoteContainer;
	public NoteView mNoteView;
	private Button btnDel;
	private boolean isNewAdd;
	
	private NoteMenuAction noteMenuAction;
	
	public TagEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs); 
		init();
	}
	
	public TagEditor(Context context)
	{
		super(context); 
		init();
	}
	
	public void init()
	{
		isNewAdd = false;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the children to the editor, so the
		// findViewById lookups below can find them.
		mInflater.inflate(Res.getResourceId(getContext(),"layout", "tagedt"), this);
		
		mTagText = (NoteEditText) findViewById(Res.getResourceId(getContext(),"id", "mTagText"));
		mTagText.setLineColor(Color.rgb(179, 179, 179));
		btnDel = (Button)findViewById(Res.getResourceId(getContext(),"id", "btn_note_tag_del"));
		btnDel.setOnClickListener(btnClickListener);
		
	}
	
	/**
	 * Loads the layer's current text into the field. The tag must be non-null because its mStr is
	 * read at once.
	 */
	public void setTarget(TagLayer tag)
	{
		target = tag;
		mTagText.setText(target.mStr);
	}
	
	public void setNoteContainer(NoteContainer container)
	{
		mNoteContainer = container;
	}
	
	public void setNoteView(NoteView nv)
	{
		mNoteView = nv;
	}
	
	/**
	 * Returns true for every action so the editor consumes the whole gesture. ACTION_DOWN has to
	 * be claimed, or the ACTION_UP that commits the edit never arrives here.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			break;

		case MotionEvent.ACTION_UP://编辑结束,更新文本内容，隐藏标签编辑器，显示标签
			tagEditorAction();
			
			break;
		}

		return true;
	}
	
	/**
	 * Shows at most five chars of the text on the tag. For example, "hello" is shown unchanged,
	 * while "abcdefg" becomes "abcde ...".
	 */
	public void setTitle(TagLayer tl)
	{
		//截取标签的文本内容显示在图片上
        int curTagInfoLength = tl.mStr.length();
		if (curTagInfoLength <= 5)
		{
			tl.mTagStr.setText(tl.mStr);
		}
		else
		{
			tl.mTagStr.setText(tl.mStr.substring(0, 5)+" ...");
		}
	}

	public boolean isNewAdd() {
		return isNewAdd;
	}

	public void setNewAdd(boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}

	/**
	 * The button is matched by a resource id looked up by name. The handler uses target directly,
	 * so setTarget must have run before a click.
	 */
	private OnClickListener btnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == Res.getResourceId(v.getContext(),"id", "btn_note_tag_del")){
				target.delete();
				if(noteMenuAction != null)
					noteMenuAction.onDelete();
			}
		}
	};

	/**
	 * mStr is assigned first because setTitle reads it, and updateTagLayer runs afterwards so the
	 * layer handed to the XML parser already carries the new text.
	 */
	public void tagEditorAction(){
		if(target != null){
				target.mStr = mTagText.getText().toString();
	            setTitle(target);
	            target.updateTagLayer();
	            hideSoftInput();
		}
	}
	private void hideSoftInput(){//隐藏软键盘
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Optional. While it is null, a delete is not reported to anyone.
	 */
	public void setNoteMenuAction(NoteMenuAction noteMenuAction) {
		this.noteMenuAction = noteMenuAction;
	}
	
	
}
