// Stand-in for the com.android.common helper library (not served by any registry): an AsyncTask-like loader that can be executed again.
package com.android.common.content;

import android.os.Handler;
import android.os.Looper;

import com.android.common.utils.LogUtils;

/**
 * execute asks onPreExecute (false cancels), runs doInBackground on a new thread and hands its
 * result to onPostExecute on the main thread. isRunning is true from the start of the
 * background work until onPostExecute.
 */
public abstract class AsyncLoader<P, G, R> {
    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    public void execute(final P... params) {
        if (!onPreExecute()) {
            return;
        }
        running = true;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                R result = null;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    LogUtils.e(e.toString(), e);
                }
                final R r = result;
                main.post(new Runnable() {
                    public void run() {
                        running = false;
                        onPostExecute(r);
                    }
                });
            }
        }.start();
    }

    protected boolean onPreExecute() {
        return true;
    }

    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }
}
