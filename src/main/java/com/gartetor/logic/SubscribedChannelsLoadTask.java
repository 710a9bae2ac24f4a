/*
 * Runs CollectionsDao.getChannels on a background thread and relays the AsyncTask phases to an
 * AsyncTaskListener. Both setAsyncTaskListener and setCollectionsDao must be called before
 * execute, because onPreExecute and doInBackground use them without null checks. The params passed
 * to execute are ignored.
 */
package com.gartetor.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.dao.CollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.task.AsyncTaskListener;

import java.util.List;

/**
 * Reads the subscribed channels from the local store off the main thread. The listener gets
 * onPreExecute, then each channel in order through onUpdateProgress, then onPostExecute with
 * the whole list.
 */
public class SubscribedChannelsLoadTask extends AsyncTask<String, RssChannelInfo, List<RssChannelInfo>> {

    protected final Context context;
    private AsyncTaskListener listener;
    private CollectionsDao collectionsDao;

    public SubscribedChannelsLoadTask(Context context) {
        this.context = context;
    }

    public void setAsyncTaskListener(AsyncTaskListener listener) {
        this.listener = listener;
    }

    public void setCollectionsDao(CollectionsDao collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    /**
     * True only once onPostExecute or cancellation has finished the task.
     */
    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected List<RssChannelInfo> doInBackground(String... params) {
        List<RssChannelInfo> list = collectionsDao.getChannels();
        for (RssChannelInfo channel : list) {
            // Each channel is posted to the main thread on its own, so the listener can show
            // entries as they arrive.
            publishProgress(channel);
        }
        return list;
    }

    @Override
    protected void onProgressUpdate(RssChannelInfo... values) {
        // Each post carries one channel, so only values[0] is used.
        listener.onUpdateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<RssChannelInfo> result) {
        listener.onPostExecute(result);
    }
}
