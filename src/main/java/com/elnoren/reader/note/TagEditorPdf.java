/*
 * Edit box for the text of a PDF note. On touch release it either saves the typed text through the
 * linked PdfNoteView, clears the field and hides itself, or, when the field is empty, hides
 * itself, lets the note view react according to its noteStatus and shows a toast. In both cases
 * the soft keyboard is hidden. setText preloads the field before the box is shown.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.core.Res;

/**
 * 标签编辑器。标签编辑结束，自动保存并与TagLayer完成关联
 */
public class TagEditorPdf extends LinearLayout 
{
	public EditText mTagText;
	private Context mContext;
	private boolean isNewAdd;
	private PdfNoteView pdfNoteView;
	
	
	/**
	 * This two-argument constructor is the only one, so the view is built from XML. Inflating with
	 * this view as the root makes the mTagText lookup work.
	 */
	public TagEditorPdf(Context context, AttributeSet attrs)
	{
		super(context, attrs); 
		mContext = context;
		isNewAdd = false;
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(Res.getResourceId(mContext, "layout", "tagedt_pdf"), this);
		
		mTagText = (EditText) findViewById(Res.getResourceId(mContext, "id", "mTagText"));
	}
	
	/**
	 * 设置编辑框显示的初始位置
	 * @param layerOffsetX
	 * @param layerOffsetY
	 * @param zoomValue
	 */
	public void setInitPosition(float layerOffsetX,float layerOffsetY,float zoomValue){
		
	}
	
	/**
	 * Returns true for every action so that the ACTION_UP, which commits or cancels the edit, is
	 * delivered here.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		//关闭编辑框，保存笔记信息
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			break;

		case MotionEvent.ACTION_UP://编辑结束,更新文本内容，隐藏标签编辑器，显示标签
			String noteText=mTagText.getText().toString();
			// This is the branch for an empty field.
			if(noteText==null||"".equals(noteText)){
				setVisibility(View.GONE);
				hideSoftInput();
				if(pdfNoteView!=null){
					// With noteStatus 0 the popup bar is shown again, and with 1 the note's text
					// is set to "". Any other value only hides the box and shows the toast.
					if(pdfNoteView.noteStatus==0){
						pdfNoteView.showNotePopupBar(pdfNoteView.noteStatus);
					}else if(pdfNoteView.noteStatus==1){
						pdfNoteView.updateNoteText("");
					}
				}
				
				Toast.makeText(mContext,mContext.getResources().getString(Res.getResourceId(mContext,"string", "tagedit_empty")), 1000).show();
			}else{
				if(pdfNoteView!=null){
					pdfNoteView.saveNoteText(noteText);
				}
				hideSoftInput();
				// The field is cleared after saving, so the next opening starts empty unless
				// setText fills it.
				mTagText.setText("");
				setVisibility(View.GONE);
			}
			break;
		}

		return true;
	}
	
	/**
	 * A null argument is ignored and the previous contents are kept.
	 */
	public void setText(String text){
		if(text!=null){
			mTagText.setText(text);
		}
	}
	public boolean isNewAdd() {
		return isNewAdd;
	}

	public void setNewAdd(boolean isNewAdd) {
		this.isNewAdd = isNewAdd;
	}

	public void setPdfNoteView(PdfNoteView pdfNoteView) {
		this.pdfNoteView = pdfNoteView;
	}

	private void hideSoftInput(){//隐藏软键盘
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
