package com.gartetor.task;

import android.os.AsyncTask;

/**
 * Runs a callback off the main thread, then tells the listener (with a null result).
 */
public class RunInBackgroundTask extends AsyncTask<Void, Void, Object> {

    public interface RunCallBack {
        void run();
    }

    private RunCallBack runCallBack;
    private AsyncTaskListener listener;

    public void setRunCallBack(RunCallBack runCallBack) {
        this.runCallBack = runCallBack;
    }

    public void setAsyncTaskListener(AsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        if (runCallBack != null) {
            runCallBack.run();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
