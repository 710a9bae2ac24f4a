// Stand-in for the com.android.common helper library (not served by any registry): a loader for server calls that drives a LoadingView.
package com.android.common.content;

import android.app.Activity;
import android.content.Context;

import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;

/**
 * A non-null result goes to loadSuccess; a null one to errorNetwork when there is no network,
 * else to loadErrorData, unless the activity is finishing.
 */
public abstract class HttpAsyncLoader<P, G, R> extends AsyncLoader<P, G, R> {
    protected Context context;
    private LoadingView loadingView;

    public HttpAsyncLoader(Context context) {
        this.context = context;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    protected boolean onPreExecute() {
        if (isRunning()) {
            return false;
        }
        if (loadingView != null) {
            loadingView.loadBegin();
        }
        return true;
    }

    @Override
    protected void onPostExecute(R result) {
        if (result != null) {
            if (loadingView != null) {
                loadingView.loadEnd(true, null);
            }
            loadSuccess(result);
        } else if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                loadErrorData();
            } else {
                errorNetwork();
            }
        }
    }

    protected abstract void loadSuccess(R result);

    protected void loadErrorData() {
        if (loadingView != null) {
            loadingView.loadEnd(false, LoadingView.ERROR_DATA);
        }
    }

    protected void errorNetwork() {
        if (loadingView != null) {
            loadingView.loadEnd(false, LoadingView.ERROR_NETWORK);
        }
    }
}
