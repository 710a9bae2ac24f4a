/*
 * Drives the note toolbar panel. Once its layout is inflated, the annotated image buttons are
 * looked up, and one shared click listener is attached to every tool button, so the handler tells
 * them apart by the clicked view. The panel also gets an elastic easing. Two methods restyle it
 * for day (0) or night (1) reading: one resets the tool buttons' backgrounds and selection, the
 * other swaps the panel, handle and button images. Binding the listener needs the buttons in
 * place, so it comes after injection.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.elnoren.core.Res;
import com.elnoren.core.annotation.InjectView;
import com.elnoren.core.util.ViewUtil;

public class NotePanel extends Panel
{
	public ImageButton mNoteCloseBtn;
	public ImageButton mNoteUndoBtn;
	
	@InjectView("mNoteLine")
	public ImageButton mNoteLineBtn;
	
	@InjectView("mNoteHighLt")
	public ImageButton mNoteHighLtBtn;
	
	@InjectView("mNoteRect")
	public ImageButton mNoteRectBtn;
	
	@InjectView("mNoteTag")
	public ImageButton mNoteTagBtn;
	
	@InjectView("mNoteLiberalLine")
	public ImageButton mNoteLiberalBtn;
	
	@InjectView("mNoteLink")
	public ImageButton mNoteLinkBtn;
	
	@InjectView("mNoteColor")
	public ImageButton mNoteColorBtn;
	
	@InjectView("mNoteLineSize")
	public ImageButton mNoteLineSizeBtn;
	
	/**
	 * One listener shared by all ten buttons; it stays null until setNoteListener is called.
	 */
	private View.OnClickListener mNoteListener;
	
	public NotePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NotePanel(Context context){
		super(context);
	}
	
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		
		ViewUtil.injectViews(this, getContext());
		
		// Binds here only if a listener was supplied before inflation finished; otherwise
		// setNoteListener does the binding later.
		if (mNoteListener != null) 
		{
			setListener();
		}
		
		setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1.0f,0.3f));
		
		setChangeHandle(false);
	}


	/**
	 * Every button gets the same listener, including close, undo, color and line size, so the
	 * listener must tell the buttons apart by the view it receives.
	 */
	private void setListener() 
	{
		mNoteCloseBtn.setOnClickListener(mNoteListener);
		mNoteLineBtn.setOnClickListener(mNoteListener);
		mNoteHighLtBtn.setOnClickListener(mNoteListener);
		mNoteRectBtn.setOnClickListener(mNoteListener);
		mNoteTagBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);
		mNoteUndoBtn.setOnClickListener(mNoteListener);
		mNoteLinkBtn.setOnClickListener(mNoteListener);
		mNoteColorBtn.setOnClickListener(mNoteListener);
		mNoteLineSizeBtn.setOnClickListener(mNoteListener);
	}
	
	
	/**
	 * Binds straight away, so call this once the buttons have been injected; passing null clears
	 * every button's click handler.
	 */
	public void setNoteListener(View.OnClickListener listener) 
	{
		this.mNoteListener = listener;
		
		setListener();
	}
	
	
	// mode 0 is day mode, 1 is night mode
	public void setBtnsDefaultBg(int readMode){
		// Only the six drawing tools are restyled; close, undo, color and line size keep their
		// backgrounds. A mode other than 0 or 1 changes no background but still clears the
		// selection below.
		if(readMode == 0){
			mNoteLineBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_xml"));
			mNoteHighLtBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_xml"));
			mNoteRectBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_xml"));
			mNoteTagBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_xml"));
			mNoteLiberalBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_xml"));
			mNoteLinkBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_xml"));
		}else if(readMode == 1){
			mNoteLineBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_night_xml"));
			mNoteHighLtBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_night_xml"));
			mNoteRectBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_night_xml"));
			mNoteTagBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_night_xml"));
			mNoteLiberalBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_night_xml"));
			mNoteLinkBtn.setBackgroundResource(Res.getDrawableId(getContext(),"note_item_bg_night_xml"));
		}
		
		
		// Clears any highlighted tool, so none of the six tools shows as chosen afterwards.
		mNoteLineBtn.setSelected(false);
		mNoteHighLtBtn.setSelected(false);
		mNoteRectBtn.setSelected(false);
		mNoteTagBtn.setSelected(false);
		mNoteLiberalBtn.setSelected(false);
		mNoteLinkBtn.setSelected(false);
	}
	
	
	
	public void setBgAndIcon(int mode){
		// Mode 0 loads the day drawables and mode 1 the night ones; any other value leaves the
		// panel unchanged. The color and line-size buttons keep their images in both modes.
		if(mode == 0){
			getContent().setBackgroundResource(Res.getDrawableId(getContext(),"reader_toolbar_bottom_bg"));
			getHandle().setBackgroundResource(Res.getDrawableId(getContext(),"note_panel_handle"));
			mNoteCloseBtn.setImageResource(Res.getDrawableId(getContext(),"note_retn"));
			mNoteTagBtn.setImageResource(Res.getDrawableId(getContext(),"note_tag_xml"));
			mNoteLineBtn.setImageResource(Res.getDrawableId(getContext(),"note_line_xml"));
			mNoteLiberalBtn.setImageResource(Res.getDrawableId(getContext(),"note_freeline_xml"));
			mNoteHighLtBtn.setImageResource(Res.getDrawableId(getContext(),"note_highlt_xml"));
			mNoteRectBtn.setImageResource(Res.getDrawableId(getContext(),"note_rect_xml"));
			mNoteLinkBtn.setImageResource(Res.getDrawableId(getContext(),"note_link_xml"));
			mNoteUndoBtn.setImageResource(Res.getDrawableId(getContext(),"note_undo"));
		}else if(mode == 1){
			getContent().setBackgroundResource(Res.getDrawableId(getContext(),"reader_toolbar_bottom_bg_night"));
			getHandle().setBackgroundResource(Res.getDrawableId(getContext(),"note_panel_handle_night"));
			mNoteCloseBtn.setImageResource(Res.getDrawableId(getContext(),"note_retn_night"));
			mNoteTagBtn.setImageResource(Res.getDrawableId(getContext(),"note_tag_night_xml"));
			mNoteLineBtn.setImageResource(Res.getDrawableId(getContext(),"note_line_night_xml"));
			mNoteLiberalBtn.setImageResource(Res.getDrawableId(getContext(),"note_freeline_night_xml"));
			mNoteHighLtBtn.setImageResource(Res.getDrawableId(getContext(),"note_highlt_night_xml"));
			mNoteRectBtn.setImageResource(Res.getDrawableId(getContext(),"note_rect_night_xml"));
			mNoteLinkBtn.setImageResource(Res.getDrawableId(getContext(),"note_link_night_xml"));
			mNoteUndoBtn.setImageResource(Res.getDrawableId(getContext(),"note_undo_night"));
		}
	}
	

}
