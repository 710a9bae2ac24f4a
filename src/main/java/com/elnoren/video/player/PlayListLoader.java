/*
 * Subclasses implement loadPlayList, and load runs it on a new thread for each call. Any exception
 * becomes a null list with 0 pages. The result is posted to the main looper, where the listener
 * gets it with null series info. Subclasses write canDownload on the worker thread; isCanDownload
 * reads it.
 */
package com.elnoren.video.player;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a play list on a worker thread and hands it to the listener on the main thread: one page
 * of it (loadPlayListAsync(int)), or the list at a URL or held by the loader
 * (loadPlayListAsync(String)). A list that could not be loaded arrives as null.
 */
public abstract class PlayListLoader {
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread started the
     * load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadPlayListListener listener;
    protected boolean canDownload;

    public interface LoadPlayListListener {
        void onPlayListOk(List<SSVideoPlayListBean> playList, VideoSeriesInfo seriesInfo, int totalPages, int page);
    }

    public void setLoadPlayListListener(LoadPlayListListener listener) {
        this.listener = listener;
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public void loadPlayListAsync(int page) {
        load(null, page);
    }

    public void loadPlayListAsync(String url) {
        // A load by URL is always page 1.
        load(url, 1);
    }

    private void load(final String url, final int page) {
        new Thread() {
            public void run() {
                // A new list for each call, so loads that overlap never share one.
                List<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
                int pages = 0;
                try {
                    pages = loadPlayList(url, page, list);
                } catch (Exception e) {
                    L.e("PlayListLoader", e.toString());
                    list = null;
                }
                final List<SSVideoPlayListBean> result = list;
                final int totalPages = pages;
                handler.post(new Runnable() {
                    public void run() {
                        // The listener is read when the result is delivered, so one cleared
                        // meanwhile gets nothing.
                        if (listener != null) {
                            listener.onPlayListOk(result, null, totalPages, page);
                        }
                    }
                });
            }
        }.start();
    }

    /** Fills list with the page, or with the list at url; returns the count of pages. */
    protected abstract int loadPlayList(String url, int page, List<SSVideoPlayListBean> list) throws Exception;
}
