package com.gartetor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.ApplicationConfig;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.JsonLoadTask;
import com.gartetor.util.NetUtil;
import com.gartetor.widget.CustomerDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Side menu: the user header, the menu items (their labels, with unread counts for the message
 * center and feedback) and the settings button. Each app says what the header and items open.
 */
public abstract class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected static MenuFragment sMenuFragment;

    protected Activity mActivity;
    protected View mRootView;
    protected ImageView mIvAvatar;
    protected TextView mTvUserName;
    protected TextView mTvEmail;
    protected TextView mTvHint;
    protected View mBtnSetting;
    protected ListView mLvMenu;
    protected SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private final Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
    private ArrayAdapter<String> menuAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gartetor_menu, container, false);
        findViews();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initHeaderInfo();
    }

    protected void findViews() {
        mIvAvatar = (ImageView) mRootView.findViewById(R.id.ivAvatar);
        mTvUserName = (TextView) mRootView.findViewById(R.id.tvUserName);
        mTvEmail = (TextView) mRootView.findViewById(R.id.tvEmail);
        mTvHint = (TextView) mRootView.findViewById(R.id.tvHint);
        mBtnSetting = mRootView.findViewById(R.id.btnSetting);
        mLvMenu = (ListView) mRootView.findViewById(R.id.lvMenu);
        mRootView.findViewById(R.id.llMenuHeader).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                headerViewOnClicked();
            }
        });
        String[] items = {getString(R.string.setting_my_favorites), getString(R.string.setting_scan_history),
                getString(R.string.setting_study_process), getString(R.string.setting_borrow_info),
                getString(R.string.setting_message_center), getString(R.string.setting_feedback)};
        menuAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                Integer count = unreadCounts.get(getItem(position));
                if (count != null && count > 0) {
                    tv.setText(getItem(position) + " (" + count + ")");
                }
                return tv;
            }
        };
        mLvMenu.setAdapter(menuAdapter);
        mLvMenu.setOnItemClickListener(this);
    }

    protected abstract void headerViewOnClicked();

    /** Fills the header for the current user (called on each resume). */
    protected abstract void initHeaderInfo();

    protected abstract void setAvatar();

    protected void loadMessageCenterUnreadMsgCount() {
        loadUnreadCount(R.string.setting_message_center, String.format(WebInterfaces.MESSAGES,
                NetUtil.encode(SaveLoginInfo.getUsername(mActivity)), SaveLoginInfo.getSchoolId(mActivity), 0));
    }

    protected void loadFeedbackUnReadMsgCount() {
        loadUnreadCount(R.string.setting_feedback, String.format(WebInterfaces.FEEDBACK,
                NetUtil.encode(SaveLoginInfo.getUsername(mActivity)), 0));
    }

    /** Counts the unread entries of the list at url: those with read false (and, for feedback, a reply). */
    private void loadUnreadCount(int itemRes, String url) {
        final String item = getString(itemRes);
        unreadCounts.remove(item);
        menuAdapter.notifyDataSetChanged();
        if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
            return;
        }
        new JsonLoadTask(new AsyncTaskListenerImpl() {

            @Override
            public void onPostExecute(Object result) {
                JSONArray data = result == null ? null : ((JSONObject) result).optJSONArray("data");
                int count = 0;
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject jo = data.optJSONObject(i);
                    if (!jo.optBoolean("read") && (!jo.has("reply") || jo.optString("reply").length() > 0)) {
                        count++;
                    }
                }
                unreadCounts.put(item, count);
                menuAdapter.notifyDataSetChanged();
            }
        }, null).execute(url);
    }

    /** True when a user is logged in; otherwise offers the login screen and returns false. */
    protected boolean pleaseLoginFirst() {
        if (SaveLoginInfo.getMode(mActivity) != SaveLoginInfo.UNLOGIN) {
            return true;
        }
        offerLogin(mActivity);
        return false;
    }

    /** Asks whether to log in, and opens the login screen on yes. */
    static void offerLogin(final Activity activity) {
        new CustomerDialog(activity).setMessage(R.string.please_login_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(ApplicationConfig.LoginAction));
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    protected void savePNGToSD(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.w("MenuFragment", "avatar not saved: " + e);
        }
    }

    /** Tells the media scanner about a new picture. */
    protected void refreshGallery(File file) {
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
