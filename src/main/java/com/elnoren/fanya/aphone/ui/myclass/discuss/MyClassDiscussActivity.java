/*
 * Lists the discussions of the class held in AppState.currentClazz and lets the user reply inline
 * or start a new topic. The list is reloaded on every resume through loadInBackground and
 * onLoadFinished, so topics added in DiscussNewActivity show up on return. Replies use a
 * DiscussReplyView that calls back through DiscussReplyListener: showReply opens it and hideReply
 * closes it. replyPosition tracks whether the panel is open, and the back key depends on it.
 */
package com.elnoren.fanya.aphone.ui.myclass.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.android.common.BaseLoadActivity;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.discuss.DiscussNewActivity;
import com.elnoren.fanya.aphone.view.DiscussReplyListener;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.AppState;
import com.elnoren.fanya.common.api.DataLoader;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Discuss;

import java.util.ArrayList;

/**
 * 课堂讨论
 */
public class MyClassDiscussActivity extends BaseLoadActivity implements View.OnClickListener, DiscussReplyListener {
    
    private ListView listView;
    private DiscussReplyView replyView;
    /**
     * -1 means the reply panel is hidden; otherwise it holds the list position of the discussion
     * being answered.
     */
    private int replyPosition = -1;
    private DiscussAdapter adapter;
    private Clazz clazz;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanya_my_discuss_list);
        
        clazz = AppState.currentClazz;
        // With no current class there is nothing to list, so the activity closes and none of the
        // views below are set up.
        if (clazz == null) {
            finish();
        }
        else {
            listView = (ListView) findViewById(R.id.listview);
            replyView = (DiscussReplyView) findViewById(R.id.reply_layout);
            
            replyView.setListener(this);
            // The inherited loadingView is also given to the reply view, so the two share one
            // loading indicator.
            loadingView = (LoadingView) findViewById(R.id.load_box);
            replyView.setLoadingView(loadingView);
            adapter = new DiscussAdapter(this);
            listView.setAdapter(adapter);
            findViewById(R.id.new_btn).setOnClickListener(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        startLoading();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_btn) {
            startActivity(new Intent(this, DiscussNewActivity.class));
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadFinished(Object result) {
        ArrayList<Discuss> list = (ArrayList<Discuss>) result;
        showDiscusses(list);
    }
    
    @Override
    protected Object loadInBackground() {
        ArrayList<Discuss> list = loadDiscusses();
        return list;
    }

    protected void showDiscusses(ArrayList<Discuss> list) {
        adapter.setDiscusses(list);
        adapter.notifyDataSetChanged();
    }
    
    protected ArrayList<Discuss> loadDiscusses() {
        // The class id, the literal "0" and the class's course are passed as they are.
        ArrayList<Discuss> discusses = DataLoader.getDiscusses(this, clazz.id, "0", clazz.course);
        return discusses;
    }
	@Override
	public void onReplySuccess() {
		// After a reply is posted, the adapter is reset and the panel closes, which also brings
		// back the adapter's reply controls.
		adapter.reset();
		hideReply();
	}
	@Override
	public void onReplyFailed(){
    	
    }

	@Override
	public void showReply(Discuss discuss, int position) {
		 // Opens the panel and clears it, binds the discussion, raises the keyboard on its input,
		 // scrolls to the item and turns off the adapter's reply controls. The position is
		 // recorded last so the back key will close the panel.
		 replyView.setVisibility(View.VISIBLE);
	        replyView.reset();
	        replyView.setDiscuss(discuss);
	        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        imm.showSoftInput(replyView.input, 0);
	        listView.setSelection(position);
	        adapter.setReplyEnabled(false);
	        replyPosition = position;
	}
	@Override
	public void onBackPressed() {
		// While a reply is open, the back key only closes the panel and does not leave the screen.
		if(replyPosition > -1){
			hideReply();
		}else{
			super.onBackPressed();	
		}
	}
	@Override
	public void hideReply() {
		 // Undoes showReply: clears the text, hides the keyboard and the panel, resets
		 // replyPosition to -1 and lets the adapter offer replies again.
		 replyView.input.setText("");
		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(replyView.input.getApplicationWindowToken(), 0);
		 replyView.setVisibility(View.GONE);
		 replyPosition = -1;
		 adapter.setReplyEnabled(true);
	}

	   
	
}
