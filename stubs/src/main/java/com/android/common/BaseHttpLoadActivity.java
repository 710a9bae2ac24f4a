// Stand-in for the com.android.common helper library (not served by any registry): an activity that loads its data off the main thread.
package com.android.common;

import android.content.Context;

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
            loadingView = LoadTask.find(getWindow().getDecorView(), new Runnable() {
                public void run() {
                    load();
                }
            });
        }
        new LoadTask<R>(loadingView, showLoading) {
            @Override
            protected R doInBackground(Void... params) {
                return BaseHttpLoadActivity.this.doInBackground(0);
            }

            Context host() {
                return isFinishing() ? null : BaseHttpLoadActivity.this;
            }

            void loadSuccess(R result) {
                BaseHttpLoadActivity.this.loadSuccess(0, result);
            }
        }.execute();
    }

    protected abstract R doInBackground(int pos);

    protected abstract void loadSuccess(int pos, R data);
}
