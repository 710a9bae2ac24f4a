package com.gartetor.messagecenter;

import android.os.Bundle;

import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.JsonLoadTask;
import com.gartetor.ui.InfoActivity;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's messages from the server, newest first as the server sends them. Listing them
 * marks them read.
 */
public class MessageCenterActivity extends InfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = String.format(WebInterfaces.MESSAGES, NetUtil.encode(SaveLoginInfo.getUsername(this)),
                SaveLoginInfo.getSchoolId(this), 1);
        new JsonLoadTask(new AsyncTaskListenerImpl() {

            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    tvBody.setText(R.string.loading_failed);
                    return;
                }
                JSONArray data = ((JSONObject) result).optJSONArray("data");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; data != null && i < data.length(); i++) {
                    MessageProfile msg = MessageProfile.fromJson(data.optJSONObject(i));
                    sb.append(msg.getTitle()).append("  ").append(msg.getTime()).append('\n')
                            .append(msg.getContent()).append("\n\n");
                }
                tvBody.setText(sb);
            }
        }, null).execute(url);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.setting_message_center);
    }

    @Override
    protected CharSequence getBody() {
        return "";
    }
}
