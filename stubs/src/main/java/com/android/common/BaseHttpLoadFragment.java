// Stand-in for the com.android.common helper library (not served by any registry): a fragment that loads its data off the main thread.
package com.android.common;

import android.content.Context;
import android.support.v4.app.Fragment;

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
            loadingView = LoadTask.find(getView(), new Runnable() {
                public void run() {
                    load();
                }
            });
        }
        new LoadTask<R>(loadingView, showLoading) {
            @Override
            protected R doInBackground(Void... params) {
                return BaseHttpLoadFragment.this.doInBackground();
            }

            Context host() {
                return isAdded() ? getActivity() : null;
            }

            void loadSuccess(R result) {
                BaseHttpLoadFragment.this.loadSuccess(result);
            }

            boolean loadErrorData() {
                return BaseHttpLoadFragment.this.loadErrorData();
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
