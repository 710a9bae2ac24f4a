/*
 * Adds an input field and a Send button to the InfoActivity layout and loads the feedback list on
 * creation. Sending posts the username, school id and trimmed text as a form; the reply JSON must
 * carry result 1, after which the field is cleared and the list reloaded. The list request uses
 * the URL-encoded username and renders each item's content, with any reply on a following line
 * marked by a "> " prefix, into tvBody. Both requests run as JsonLoadTask instances whose
 * listeners update the screen when they finish.
 */
package com.gartetor.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.JsonLoadTask;
import com.gartetor.ui.InfoActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends feedback to the server and lists the user's earlier feedback with the replies; listing
 * marks the replies read.
 */
public class FeedbackActivity extends InfoActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etContent = new EditText(this);
        Button btnSend = new Button(this);
        btnSend.setText("Send");
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send(etContent.getText().toString().trim());
            }
        });
        // Inserted at positions 1 and 2 of root, so they sit right after its first child and
        // before the rest.
        root.addView(etContent, 1);
        root.addView(btnSend, 2);
        loadList();
    }

    private void send(String content) {
        // Empty or whitespace-only text is rejected here with a toast and no request.
        if (content.length() == 0) {
            ToastManager.showTextToast(this, R.string.cannot_empty);
            return;
        }
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("username", SaveLoginInfo.getUsername(this)));
        form.add(new BasicNameValuePair("schoolid", String.valueOf(SaveLoginInfo.getSchoolId(this))));
        form.add(new BasicNameValuePair("content", content));
        new JsonLoadTask(new AsyncTaskListenerImpl() {

            @Override
            public void onPostExecute(Object result) {
                // A null result or any result value other than 1 counts as failure; the text stays
                // in the field so it can be sent again.
                if (result == null || ((JSONObject) result).optInt("result") != 1) {
                    ToastManager.showTextToast(FeedbackActivity.this, R.string.loading_failed);
                    return;
                }
                etContent.setText("");
                loadList();
            }
        }, form).execute(WebInterfaces.FEEDBACK_ADD);
    }

    private void loadList() {
        // The username is URL-encoded before it goes into the FEEDBACK format, whose second
        // argument is the fixed 1.
        String url = String.format(WebInterfaces.FEEDBACK, NetUtil.encode(SaveLoginInfo.getUsername(this)), 1);
        new JsonLoadTask(new AsyncTaskListenerImpl() {

            @Override
            public void onPostExecute(Object result) {
                // With no result or no "data" array the loop does not run, and the body is set to
                // empty text.
                JSONArray data = result == null ? null : ((JSONObject) result).optJSONArray("data");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject jo = data.optJSONObject(i);
                    sb.append(jo.optString("content")).append('\n');
                    // For example content "Hi" with reply "Thanks" renders as "Hi", "> Thanks",
                    // then a blank line; an item with no reply skips the middle line.
                    if (jo.optString("reply").length() > 0) {
                        sb.append("> ").append(jo.optString("reply")).append('\n');
                    }
                    sb.append('\n');
                }
                tvBody.setText(sb);
            }
        }, null).execute(url);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.setting_feedback);
    }

    @Override
    protected CharSequence getBody() {
        // Empty at first; loadList fills the body when its request finishes.
        return "";
    }
}
