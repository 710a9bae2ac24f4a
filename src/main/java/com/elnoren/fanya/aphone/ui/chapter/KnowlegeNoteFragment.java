/*
 * Shows the note a user keeps for one knowledge item and saves edits when the fragment pauses. The
 * base loader class calls doInBackground to fetch the note, then loadSuccess or loadErrorData to
 * fill the views. load is started in onActivityCreated. saveNote compares the edited text with the
 * loaded content and starts a SaveNote request only when it has a new non-empty note or a changed
 * one. SaveNote converts the text to HTML, posts it, and sends a broadcast when the save succeeds.
 * The finish flag, set in onDestroy, stops a late load result from touching the views.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.DateUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.Note;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowlegeNoteFragment extends BaseHttpLoadFragment<Void, Note> {
	private Knowledge knowledge;
	private EditText et_note;
	private TextView tv_time;
	private TextView tv_label;
	private Note note;
	private boolean finish = false;
	private String clazzId;
	private String courseId;

	/**
	 * The fields travel as arguments, so an instance that the system recreates gets them back in
	 * onCreate.
	 */
	public static KnowlegeNoteFragment newInstance(Knowledge knowledge, String clazzId,String courseId) {
		KnowlegeNoteFragment knf = new KnowlegeNoteFragment();
		Bundle args = new Bundle();
		args.putSerializable("knowledge", knowledge);
		args.putString("clazzId", clazzId);
		args.putString("courseId", courseId);
		knf.setArguments(args);
		return knf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		knowledge = (Knowledge) getArguments().getSerializable("knowledge");
		clazzId = getArguments().getString("clazzId");
		courseId = getArguments().getString("courseId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_knowledge_note, null);
		et_note = (EditText) view.findViewById(R.id.et_note);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_label =(TextView) view.findViewById(R.id.tv_label);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, once the activity exists, because doInBackground passes getActivity
		// to the API.
		load();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The keyboard is hidden on resume so the note is shown without the input method popping
		// up.
		collapseSoftInputMethod();
	}
	
	public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager)getActivity().
        		 getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_note.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	@Override
	protected void loadSuccess(Note result) {
		if(!finish){
			if (result == null) {
				note = new Note();
			} else {
				note = result;
			}
			// Null content becomes "" and other content is trimmed; saveNote compares against this
			// value.
			note.content = note.content==null?"":note.content.trim();
			// The stored content is HTML and is shown here as styled text.
			et_note.setText(Html.fromHtml(note.content));
			tv_time.setText(DateUtils.getDateForNoteStr(note.lastmodifytime));
			tv_label.setText(getString(R.string.chapter_label,knowledge.label));
			
			collapseSoftInputMethod();
		}
	}

	@Override
	protected boolean loadErrorData() {
		// After a failed load there is no note, so saveNote only sends text that is not empty.
		note = null;
		loadingView.loadEnd(true, null);
		et_note.setText("");
		if (getActivity() != null) {
			tv_label.setText(getString(R.string.chapter_label,knowledge.label));
			collapseSoftInputMethod();
		}
		return true;
	}

	@Override
	protected Note doInBackground() {
		return Api.knowledgeNote(getActivity(),knowledge.id,courseId);
	}

	public void saveNote() {
		String content = et_note.getText().toString();
		// Leading and trailing newlines are trimmed before comparing, so newline-only edits do not
		// count as changes.
		content = StringUtils.trimNewLine(content);
		SaveNote saveNote = null;
		if (note == null) {
			if (!StringUtils.isEmpty(content)) {
				// A new Note is created so that later pauses go through the comparison branch.
				note = new Note();
				saveNote = new SaveNote(getActivity().getApplicationContext());
			}
		} else {
			if (!content.equals(note.content)) {
				saveNote = new SaveNote(getActivity().getApplicationContext());
			}
		}
		if (saveNote != null) {
			// The plain text is converted to HTML before sending, matching the HTML form used when
			// the note is shown.
			saveNote.execute(Html.toHtml(new SpannedString(content)));
		}

	}
	@Override
	public void onPause() {
		// The note is saved before the base pause handling, on every pause rather than only when
		// the fragment is closed.
		saveNote();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		finish = true;
		super.onDestroy();
	}

	/**
	 * SaveNote runs with the application context, so the request is not tied to the activity. It
	 * reads knowledge, clazzId and courseId from the enclosing fragment.
	 */
	private class SaveNote extends HttpAsyncLoader<String, Void, String> {

		public SaveNote(Context context) {
			super(context);
		}

		private String content;

		@Override
		protected void loadSuccess(String result) {
			boolean isSuccess = false;
			try {
				// A save counts as successful if the response is JSON with "status" true, or is
				// the plain text "success" when it is not JSON.
				isSuccess = new JSONObject(result).optBoolean("status", false);
			} catch (JSONException e) {
				if ("success".equals(result)) {
					isSuccess = true;
				}
				e.printStackTrace();
			}
			if (isSuccess) {
				// Other screens can listen for this action to refresh after a save.
				Intent intent = new Intent("com.mooc.savenotesuccess");
				context.sendBroadcast(intent);
			}
		}

		@Override
		protected void loadErrorData() {
			Toast.makeText(context, R.string.error_save_note, 0).show();
		}

		@Override
		protected void errorNetwork() {
			Toast.makeText(context, R.string.error_network_save_note, 0).show();
		}

		@Override
		protected String doInBackground(String... params) {
			content = params[0];
			// Sends the HTML note together with the enclosing fragment's knowledge id, class id
			// and course id.
			return Api.saveKnowledgeNote(context, knowledge.id, clazzId, content, courseId);
		}
	}

}
