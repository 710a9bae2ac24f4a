/*
 * Specializes BookView: after inflation it resolves the author text view and the "info" container,
 * then hands that container and the book_dl_process1 layout id to the base class through
 * getProcessContainer and getProcessLayoutId. changeOutInfo fills the cover and author for one
 * book, and handlePosition alternates the background by position parity.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.elnoren.document.Book;

public class BookView1 extends BookView
{
	private TextView authorView;
	private ViewGroup processContainer;
	private Context mContext;
	public BookView1(Context context,AttributeSet attrs,int defStyle) 
	{
		super(context, attrs, defStyle);
		this.mContext=context;
	}
	
	public BookView1(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.mContext=context;
	}
	
	public BookView1(Context context) 
	{
		super(context);
		this.mContext=context;
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		// Ids are resolved by type and name at runtime; these fields are set only here, so
		// changeOutInfo and getProcessContainer need onFinishInflate to have run.
		authorView = (TextView)Util.v(this,Res.getResourceId(mContext, "id", "author"));
		processContainer = (ViewGroup) Util.v(this,Res.getResourceId(mContext, "id", "info"));
	}

	@Override
	public void changeOutInfo(Book book,Bitmap bitmap,Bitmap defaultBitmap)
	{
		Log.i(TAG, "change out info in book view 1");
		// A null bitmap falls back to defaultBitmap, so a reused view does not keep the previous
		// book's cover.
		if(bitmap!=null)
			coverView.setImageBitmap(bitmap);
		else
			coverView.setImageBitmap(defaultBitmap);
		authorView.setText(book.author);
	}
	
	@Override
	protected int getProcessLayoutId() 
	{
		return Res.getResourceId(mContext, "layout", "book_dl_process1");
	}

	@Override
	protected ViewGroup getProcessContainer() 
	{
		return processContainer;
	}

	@Override
	public void handlePosition(int position)
	{
		super.handlePosition(position);
		// The low bit picks the drawable: position 0 gets list_bg1, position 3 gets list_bg0.
		if((position&1)==0)
		{
			setBackgroundResource(Res.getResourceId(mContext, "drawable", "list_bg1"));
		}
		else
		{
			setBackgroundResource(Res.getResourceId(mContext, "drawable", "list_bg0"));
		}
	}

	@Override
	public void removeProcessView() 
	{
		super.removeProcessView();
	}
}
