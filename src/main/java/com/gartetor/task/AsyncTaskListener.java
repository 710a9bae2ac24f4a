package com.gartetor.task;

/**
 * What a background task reports to its screen, on the main thread.
 */
public interface AsyncTaskListener {

    void onPreExecute();

    void onUpdateProgress(Object progress);

    void onPostExecute(Object result);
}
