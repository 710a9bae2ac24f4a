// Stand-in for the com.android.common helper library (not served by any registry): a fragment that loads its data off the main thread.
package com.android.common;

import android.support.v4.app.Fragment;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;

/**
 * load runs doInBackground on a worker thread and hands a non-null result to loadSuccess while the
 * fragment is added. A null result goes to loadErrorData; unless that returns true, the
 * LoadingView (the one set by the subclass, else the first in the fragment's view) shows the
 * error with a retry that loads again.
 */
public abstract class BaseHttpLoadFragment<P, R> extends Fragment {
    protected LoadingView loadingView;

    protected void load() {
        load(true);
    }

    protected void load(final boolean showLoading) {
        if (loadingView == null && getView() != null) {
            loadingView = BaseActivity.findView(getView(), LoadingView.class);
            if (loadingView != null) {
                loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
                    public void retry() {
                        load();
                    }
                });
            }
        }
        new AsyncLoader<Void, Void, R>() {
            @Override
            protected boolean onPreExecute() {
                if (showLoading && loadingView != null) {
                    loadingView.loadBegin();
                }
                return true;
            }

            @Override
            protected R doInBackground(Void... params) {
                return BaseHttpLoadFragment.this.doInBackground();
            }

            @Override
            protected void onPostExecute(R result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    if (loadingView != null) {
                        loadingView.loadEnd(true, null);
                    }
                    loadSuccess(result);
                } else if (!loadErrorData() && loadingView != null) {
                    loadingView.loadEnd(false, NetworkUtils.isNetworkAvailable(getActivity())
                            ? LoadingView.ERROR_DATA : LoadingView.ERROR_NETWORK);
                }
            }
        }.execute();
    }

    protected abstract R doInBackground();

    protected abstract void loadSuccess(R data);

    /** Handles a failed load; true when the subclass has shown it itself. */
    protected boolean loadErrorData() {
        return false;
    }
}
