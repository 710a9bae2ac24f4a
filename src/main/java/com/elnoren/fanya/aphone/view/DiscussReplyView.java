/*
 * A reply box for a discussion that sends the trimmed text of et_reply through Api.discussReply on
 * a background loader. It reports the outcome to a DiscussReplyListener. A sending flag blocks new
 * sends until the loader finishes. The loader reads the discuss and rootid set on this view and
 * the current class and course from Global.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Discuss;

public class DiscussReplyView extends LinearLayout {
	public EditText et_reply;
	private Button btn_reply_send;

	private Discuss discuss;
	private String rootid;
	private DiscussReplyListener listener;
	/**
	 * Set true when a send starts; a tap while it is true does nothing, so a double tap does not
	 * post the reply twice.
	 */
	private boolean sending = false;
	private LoadingView loadingView;

	public DiscussReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_discuss_reply, this);
		et_reply = (EditText) findViewById(R.id.et_reply);
		btn_reply_send = (Button) findViewById(R.id.btn_reply_send);
		btn_reply_send.setOnClickListener(click);
	}

	private void sendDiscussReply(String content) {
		if (sending)
			return;
		sending = true;

		ReplySender replySender = new ReplySender(getContext());
		replySender.setLoadingView(loadingView);
		replySender.execute(content);
	}

	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps do nothing until setDiscuss has supplied a target.
			if (discuss != null) {
				String reply = et_reply.getText().toString().trim();
				if (!"".equals(reply)) {
					sendDiscussReply(reply);
				} else {
					// Input that is only whitespace shows a red "cannot empty" error and clears
					// the field.
					String tip = "<font color=#cc0000>%s</font>";
					CharSequence csq = Html.fromHtml(String.format(tip, getContext().getString(R.string.cannot_empty)));
					et_reply.setError(csq);
					et_reply.setText("");
				}
			}
		}
	};

	/**
	 * 回复成功或失败的回调
	 */
	public interface DiscussReplyListener {
		public void showReplyView(Discuss discuss, String name, int position);

		public void hiddenReplyView();

		public void sendFail();

		public void sendSuccess();
	}

	public Discuss getDiscuss() {
		return discuss;
	}

	public void setDiscuss(Discuss discuss) {
		this.discuss = discuss;
	}

	public String getRootid() {
		return rootid;
	}

	public void setRootid(String rootid) {
		this.rootid = rootid;
	}

	public void setListener(DiscussReplyListener listener) {
		this.listener = listener;
	}

	public void setLoadingView(LoadingView loadingView) {
		this.loadingView = loadingView;
	}

	public void focus() {
		et_reply.setFocusable(true);
		et_reply.setFocusableInTouchMode(true);
		et_reply.requestFocus();
		et_reply.requestFocusFromTouch();
	}

	private class ReplySender extends HttpAsyncLoader<String, Void, Boolean> {
		public ReplySender(Context context) {
			super(context);
		}

		@Override
		protected void loadSuccess(Boolean data) {
			if (listener != null) {
				// A false result from the server counts as a failed reply, but unlike a load error
				// it shows a toast as well.
				if (data) {
					Toast.makeText(getContext(), R.string.reply_success, Toast.LENGTH_SHORT).show();
					listener.sendSuccess();
				} else {
					Toast.makeText(getContext(), R.string.reply_fail, Toast.LENGTH_SHORT).show();
					listener.sendFail();
				}
				sending = false;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The current class and course come from Global, so they must be set before a reply is
			// sent.
			return Api.discussReply(getContext(), discuss.id, rootid, params[0], Global.curClazz.id, Global.curCourse.id);
		}

		@Override
		protected void loadErrorData() {
			// The error path always clears sending, even with no listener, so the user can try
			// again.
			super.loadErrorData();
			sending = false;
			if (listener != null)
				listener.sendFail();
		}
	}
}
