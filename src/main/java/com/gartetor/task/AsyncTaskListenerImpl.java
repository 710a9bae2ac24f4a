package com.gartetor.task;

/**
 * An AsyncTaskListener that ignores every report; override the ones you need.
 */
public class AsyncTaskListenerImpl implements AsyncTaskListener {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }

    @Override
    public void onPostExecute(Object result) {
    }
}
