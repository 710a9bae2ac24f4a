// Stand-in for the com.android.common helper library (not served by any registry): the loading that
// BaseHttpLoadActivity and BaseHttpLoadFragment share.
package com.android.common;

import android.content.Context;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;

/**
 * Runs doInBackground on a worker thread while the LoadingView (if any) shows the progress, and
 * hands a non-null result to loadSuccess while the host is there. A null result goes to
 * loadErrorData; unless that returns true, the LoadingView shows the error.
 */
abstract class LoadTask<R> extends AsyncLoader<Void, Void, R> {
    private final LoadingView loadingView;
    private final boolean showLoading;

    LoadTask(LoadingView loadingView, boolean showLoading) {
        this.loadingView = loadingView;
        this.showLoading = showLoading;
    }

    /** The first LoadingView under root, whose retry runs load. */
    static LoadingView find(android.view.View root, final Runnable load) {
        LoadingView view = BaseActivity.findView(root, LoadingView.class);
        if (view != null) {
            view.setOnRetryListener(new LoadingView.OnRetryListener() {
                public void retry() {
                    load.run();
                }
            });
        }
        return view;
    }

    @Override
    protected boolean onPreExecute() {
        if (showLoading && loadingView != null) {
            loadingView.loadBegin();
        }
        return true;
    }

    @Override
    protected void onPostExecute(R result) {
        Context context = host();
        if (context == null) {
            return;
        }
        if (result != null) {
            if (loadingView != null) {
                loadingView.loadEnd(true, null);
            }
            loadSuccess(result);
        } else if (!loadErrorData() && loadingView != null) {
            loadingView.loadEnd(false, NetworkUtils.isNetworkAvailable(context)
                    ? LoadingView.ERROR_DATA : LoadingView.ERROR_NETWORK);
        }
    }

    /** The host's context, or null once it is gone. */
    abstract Context host();

    abstract void loadSuccess(R result);

    boolean loadErrorData() {
        return false;
    }
}
