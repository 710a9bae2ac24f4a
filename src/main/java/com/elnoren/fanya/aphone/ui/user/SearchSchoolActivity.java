/*
 * Searches schools by keyword and returns the tapped result to the caller under
 * SchoolActivity.EXTRA_SCHOOL. A search key from the soft keyboard starts a Loader, which fetches
 * results in the background behind a progress dialog and then replaces the list that the inner
 * adapter reads. An empty result or a failure shows a message in tvNoDateTip instead. Each shown
 * exit goes through the overridden finish, which applies a slide-out animation.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class SearchSchoolActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		OnEditorActionListener {

	private Button btnBack;

	private EditText searchWord;

	private ListView listView;

	private SearchSchoolAdapter adapter;

	private Loader loader;

	private TextView tvNoDateTip;

	private ProgressDialog dialog;

	/**
	 * Read by SearchSchoolAdapter on every call. onPostExecute swaps in the result list, so
	 * positions in onItemClick match the rows shown.
	 */
	private List<Site> list = new ArrayList<Site>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_school);
		initViews();

		dialog = new ProgressDialog(this);
		// Window features must be requested before the dialog's content is created, so this is
		// done once, before its first show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void initViews() {
		btnBack = ((Button) findViewById(R.id.btnBack));
		btnBack.setOnClickListener(this);

		searchWord = (EditText) findViewById(R.id.etKeyword);
		searchWord.setOnEditorActionListener(this);

		listView = (ListView) findViewById(R.id.search_list);
		adapter = new SearchSchoolAdapter();
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		
		tvNoDateTip = (TextView) findViewById(R.id.tvNoDataTip);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			hideSoftInputMethod();
			finish();
		}
	}

	/**
	 * The back button and a picked result both call this, so they share the same exit animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_alpha_out_top);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Uses SchoolActivity's key, so callers read a searched school the same way as one picked
		// from the list.
		data.putExtra(SchoolActivity.EXTRA_SCHOOL, list.get(position));
		setResult(RESULT_OK, data);
		hideSoftInputMethod();
		finish();
	}

	private class SearchSchoolAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(SearchSchoolActivity.this).inflate(R.layout.city_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Site site = list.get(position);
			// Cleared on each bind, because rows here never carry the trailing arrow that
			// SchoolAdapter sets on the same layout.
			viewHolder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			// With a parent name the row reads parent/name; for example, pname "P" and name "S"
			// show "P/S".
			if (!TextUtils.isBlank(site.pname)) {
				viewHolder.titleTextView.setText(new StringBuilder(site.pname).append("/").append(site.name).toString());
			} else {
				viewHolder.titleTextView.setText(site.name);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return (list != null) ? list.size() : 0;
		}

		class ViewHolder {
			TextView titleTextView;
		}
	}

	private void hideSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, Done, Next, or a released Enter key all start a search. Returning true consumes
		// every editor action, including the others.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			// The keyword is trimmed, so input of only spaces counts as empty and shows the prompt
			// toast.
			String keyWord = searchWord.getText().toString().trim();
			if (keyWord != null && !keyWord.equals("")) {
				loader = new Loader();
				loader.execute(keyWord);
			} else {
				ToastManager.showTextToast(this, "请输入搜索内容");
			}
		}
		return true;
	}

	private class Loader extends AsyncLoader<String, Void, List<Site>> {
		@Override
		protected List<Site> doInBackground(String... params) {
			// Any exception from the call is logged and yields null, which onPostExecute shows as
			// the failure message.
			List<Site> schools = null;
			try {
				schools = Api.getSearchSchools(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
			}
			return schools;
		}

		@Override
		protected boolean onPreExecute() {
			// Returning false stops the task. With no network, onPostExecute(null) is called
			// directly, so the failure message appears without a background call.
			if (isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			}
			if (isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}

			if (!NetworkUtils.isNetworkAvailable(SearchSchoolActivity.this)) {
				LogUtils.d("无网络");
				onPostExecute(null);
				return false;
			}

			dialog.show();
			return true;
		}

		@Override
		protected void onPostExecute(List<Site> result) {
			dialog.dismiss();
			tvNoDateTip.setVisibility(View.GONE);
			
			// Cleared so the field does not keep pointing at a completed task.
			loader = null;
			if (result != null) {
				list = result;
				// A successful but empty result has already emptied the list through the
				// replacement, so only the not-found tip is added.
				if (list.size() == 0) {
					tvNoDateTip.setText("该单位不存在");
					tvNoDateTip.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			} else {
				LogUtils.d("失败");
				if (isFinishing()) {
					LogUtils.d("isFinishing()");
					return;
				}

				// The previous results are cleared so the failure tip is not shown above stale
				// rows.
				list.clear();
				tvNoDateTip.setText("搜索失败，请检查网络或者联系客服");
				tvNoDateTip.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();

			}

		}
	}
}
