// Stand-in for the com.android.common helper library (not served by any registry): the older loading activity base.
package com.android.common;

import com.android.common.content.AsyncLoader;
import com.android.common.widget.LoadingView;

/**
 * startLoading runs loadInBackground on a worker thread and hands a non-null result to
 * onLoadFinished; the LoadingView (set by the subclass, else the first in the content) shows the
 * progress or the error with a retry.
 */
public abstract class BaseLoadActivity extends BaseActivity {
    protected LoadingView loadingView;

    protected void startLoading() {
        if (loadingView == null) {
            loadingView = findView(getWindow().getDecorView(), LoadingView.class);
        }
        if (loadingView != null) {
            loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
                public void retry() {
                    startLoading();
                }
            });
        }
        new AsyncLoader<Void, Void, Object>() {
            @Override
            protected boolean onPreExecute() {
                if (loadingView != null) {
                    loadingView.loadBegin();
                }
                return true;
            }

            @Override
            protected Object doInBackground(Void... params) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                if (isFinishing()) {
                    return;
                }
                if (loadingView != null) {
                    loadingView.loadEnd(result != null, LoadingView.ERROR_DATA);
                }
                if (result != null) {
                    onLoadFinished(result);
                }
            }
        }.execute();
    }

    protected abstract Object loadInBackground();

    protected abstract void onLoadFinished(Object result);
}
