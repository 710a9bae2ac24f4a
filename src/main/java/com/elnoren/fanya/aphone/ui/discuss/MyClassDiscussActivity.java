/*
 * Shows a class's discussion list and an inline reply box, using the class in Global.curClazz and
 * an optional knowledgeId intent extra. Each onResume calls load(), which runs doInBackground to
 * fetch through Api.discuss, and loadSuccess hands the result to MyClassDiscussAdapter.
 * DiscussReplyView calls back into showReplyView and hiddenReplyView, and editPos records whether
 * the reply box is open so that Back closes it before leaving the screen.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadActivity;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Discuss;

import java.util.ArrayList;

public class MyClassDiscussActivity extends
		BaseHttpLoadActivity<Void,ArrayList<Discuss>>  implements View.OnClickListener,DiscussReplyView.DiscussReplyListener {

	private Clazz clazz;
	private MyClassDiscussAdapter adapter;
	private ListView lv_discuss;
	private DiscussReplyView drv_reply;
	
	/**
	 * Read from the intent in onCreate and may be null; it narrows the fetch and is passed on as
	 * the preselected id when a new discussion is created.
	 */
	private String knowledgeId;
	
	/**
	 * Row position of the discussion being replied to, or -1 while the reply box is hidden;
	 * onBackPressed branches on it.
	 */
	private int editPos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass_discuss);

		clazz = Global.curClazz;
		// With no current class there is nothing to query, so the screen closes before any view is
		// wired.
		if(clazz==null) {
			finish();
		} else {
			lv_discuss = (ListView) findViewById(R.id.lv_discuss);

			drv_reply = (DiscussReplyView) findViewById(R.id.drv_reply);
			drv_reply.setListener(this);
			
			loadingView = (LoadingView) findViewById(R.id.loading_view);
			// The reply view is given the same loading indicator the list load uses.
			drv_reply.setLoadingView(loadingView);
			adapter = new MyClassDiscussAdapter(this);
			lv_discuss.setAdapter(adapter);
			
			findViewById(R.id.discuss_new).setOnClickListener(this);
			
			knowledgeId = getIntent().getStringExtra("knowledgeId");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again after returning from
		// DiscussNewActivity or a detail screen.
		load();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discuss_new:
			Intent intent = new Intent(this, DiscussNewActivity.class);
			// The new discussion screen gets a one-element "selectedIds" list only when a
			// knowledge id exists.
			if(!TextUtils.isEmpty(knowledgeId)) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(knowledgeId);
				intent.putExtra("selectedIds", list);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 构造select的tab的View
	public static View getTab(Context context, String title, int bg) {
		// Inflates a tab view with the given title and applies bg as a background resource only
		// when it is nonzero.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.course_center_tab, null);
		if (bg != 0)
			view.setBackgroundResource(bg);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(title);
		return view;
	}
	

	@Override
	protected void loadSuccess(int pos, ArrayList<Discuss> result) {
		// The fetched list replaces the adapter's list as a whole, and notifying redraws the rows.
		adapter.setList(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Discuss> doInBackground(int pos) {
		// The last argument is always false here, while the fragment passes its checkbox state in
		// the same place.
		return Api.discuss(this, clazz.id,knowledgeId,clazz.course,false);
	}

	@Override
	public void sendSuccess() {
		hiddenReplyView();
	}

	@Override
	public void sendFail() {
		
	}

	@Override
	public void showReplyView(Discuss discuss,String root,int position) {
		// Shows and focuses the reply box, binds it to the chosen discussion, raises the keyboard
		// on its text field, and scrolls the tapped row into view.
		drv_reply.setVisibility(View.VISIBLE);
		drv_reply.focus();
		drv_reply.setDiscuss(discuss);
		
		InputMethodManager im = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
		im.showSoftInput(drv_reply.et_reply, 0);
		
		lv_discuss.setSelection(position);
		editPos = position;
	}
	
	@Override  
    public void onBackPressed() {  
        // While a reply is open, Back only closes the reply box; a second Back leaves the
        // activity.
        if(editPos>-1){
        	hiddenReplyView();
        }else{
        	super.onBackPressed();
        }
    }
	 
	@Override
	public void hiddenReplyView() {
		// Clears any draft, hides the keyboard and the box, and resets editPos so Back behaves
		// normally again.
		drv_reply.et_reply.setText("");
		
		InputMethodManager im = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(drv_reply.et_reply.getApplicationWindowToken(), 0);
		drv_reply.setVisibility(View.GONE);
		editPos = -1;
	}
	
}
