// Stand-in for the com.android.common helper library (not served by any registry): an activity that loads its data off the main thread.
package com.android.common;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;

/**
 * load runs doInBackground on a worker thread and hands a non-null result to loadSuccess. The
 * LoadingView (the one set by the subclass, else the first in the content) shows the progress, and
 * on failure the error with a retry that loads again.
 */
public abstract class BaseHttpLoadActivity<P, R> extends BaseActivity {
    protected LoadingView loadingView;

    protected void load() {
        load(true);
    }

    protected void load(final boolean showLoading) {
        if (loadingView == null) {
            loadingView = findView(getWindow().getDecorView(), LoadingView.class);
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
                return BaseHttpLoadActivity.this.doInBackground(0);
            }

            @Override
            protected void onPostExecute(R result) {
                if (isFinishing()) {
                    return;
                }
                if (result != null) {
                    if (loadingView != null) {
                        loadingView.loadEnd(true, null);
                    }
                    loadSuccess(0, result);
                } else if (loadingView != null) {
                    loadingView.loadEnd(false, NetworkUtils.isNetworkAvailable(BaseHttpLoadActivity.this)
                            ? LoadingView.ERROR_DATA : LoadingView.ERROR_NETWORK);
                }
            }
        }.execute();
    }

    protected abstract R doInBackground(int pos);

    protected abstract void loadSuccess(int pos, R data);
}
