/*
 * Shows a list of areas fetched from the server and lets the user drill down to pick a school.
 * onCreate binds the ListView to an adapter that reads the shared list field, then starts Loader,
 * which fetches areas off the main thread and fills that list. Tapping an area opens
 * SchoolActivity, and the search icon opens SearchSchoolActivity, both with request code 0. When
 * either returns RESULT_OK, the returned intent is handed unchanged to this activity's own caller
 * and the activity finishes, so a chosen school travels back through this screen.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Area;

import java.util.List;

public class AreaActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private List<Area> list;
	private ProgressDialog dialog;
	private ListView listView;
	private ImageView ivSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_activity);
		
		dialog = new ProgressDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		listView = (ListView)findViewById(R.id.listView);
		// The adapter is attached before any data exists; getCount reports 0 while list is null,
		// so the list starts empty.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);
		
		// Loading starts only after the dialog and adapter exist, because Loader's callbacks use
		// both.
		load();
	}
	
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// getView indexes list directly, which is safe only because the count is 0 until
			// Loader has stored a non-null list.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are recycled: a new row is inflated only when none is supplied, and the
			// ViewHolder kept in its tag avoids repeating findViewById.
			if(convertView == null) {
				convertView = LayoutInflater.from(AreaActivity.this).inflate(R.layout.city_item, null);
				vh = new ViewHolder();
				vh.titleTextView = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			Area area = list.get(position);
			vh.titleTextView.setText(area.name);
			return convertView;
		}
		
		class ViewHolder {
			TextView titleTextView;
		}
	};
	
	private Loader loader;

	private void load() {
		// The loader field is cleared in onPostExecute, so a non-null value means a load is
		// already pending and no second one starts.
		if(loader == null) {
			loader = new Loader();
			loader.execute();
		}
	}
	
	private class Loader extends AsyncLoader<String, Void, List<Area>> {

		@Override
		protected boolean onPreExecute() {
			if(isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			}
			
			if(isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}
			
			// With no network the fetch is skipped, but onPostExecute(null) is still called so the
			// dialog is dismissed, loader is cleared and the error toast is shown.
			if(!NetworkUtils.isNetworkAvailable(AreaActivity.this)) {
				LogUtils.d("无网络");
				onPostExecute(null);
				return false;
			}
			
			dialog.show();
			return true;
		}
		
		@Override
		protected List<Area> doInBackground(String... params) {
			List<Area> list = null;
			try {
				// Any exception is logged and turned into a null result, so all failures take the
				// same path in onPostExecute.
				list = Api.areas();
			} catch(Exception e) {
				LogUtils.e(e.toString(), e);
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Area> result) {
			dialog.dismiss();
			
			// Clearing loader first lets load() start a new fetch later, whether this one
			// succeeded or failed.
			AreaActivity.this.loader = null;
			if(result != null) {
				AreaActivity.this.list = result;
				adapter.notifyDataSetChanged();
			} else {
				LogUtils.d("失败");
				if(isFinishing()) {
					LogUtils.d("isFinishing()");
				} else {
					// The network is checked again to choose the message: if it is available the
					// data is at fault (error_data), otherwise error_network.
					Toast.makeText(AreaActivity.this, NetworkUtils.isNetworkAvailable(AreaActivity.this) ? getString(R.string.error_data) : getString(R.string.error_network), Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SchoolActivity.class);
		intent.putExtra("city", list.get(position));
		startActivityForResult(intent, 0);;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens use request code 0, so a result from either is forwarded with its
		// data unchanged.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivSearch) {
			Intent intent = new Intent(this, SearchSchoolActivity.class);
			startActivityForResult(intent, 0);
			
			overridePendingTransition(R.anim.slide_in_top, R.anim.hold);
		}
	}
}
