package com.gartetor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.gartetor.util.NetUtil;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * GETs a URL (or POSTs a form to it) off the main thread and hands the JSON reply to the
 * listener's onPostExecute; the result is null when the request or the parse failed.
 */
public class JsonLoadTask extends AsyncTask<String, Void, JSONObject> {

    private final AsyncTaskListener listener;
    private final List<NameValuePair> form;

    public JsonLoadTask(AsyncTaskListener listener, List<NameValuePair> form) {
        this.listener = listener;
        this.form = form;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            String reply = form == null ? NetUtil.httpGet(urls[0]) : NetUtil.httpPost(urls[0], form);
            return new JSONObject(reply);
        } catch (Exception e) {
            Log.w("JsonLoadTask", urls[0] + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        listener.onPostExecute(result);
    }
}
