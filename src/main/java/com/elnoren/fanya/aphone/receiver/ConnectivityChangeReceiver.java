/*
 * Receives broadcasts and can send a URL with an HTTP GET off the calling thread through a loader
 * kept in a field. commitUrl creates the loader on first use and hands it the URL, and the
 * loader's background step records that URL and returns the response text.
 */
package com.elnoren.fanya.aphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private CommitLoader loader;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.getActiveNetworkInfo();
    }

    public void commitUrl(String url) {
        // The loader is created only on the first call and is reused by every later call.
        if (loader == null) {
            loader = new CommitLoader();
        }
        loader.execute(url);
    }

    private class CommitLoader extends AsyncLoader<String, Void, String> {
        private String url;

        /**
         * Runs in the background. It uses only the first parameter and returns exactly what
         * HttpUtils.httpGet gives back for it.
         */
        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            String result = HttpUtils.httpGet(url, null);
            return result;
        }

        @Override
        protected boolean onPreExecute() {
            return true;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
