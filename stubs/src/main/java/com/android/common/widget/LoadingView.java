// Stand-in for the com.android.common helper library (not served by any registry): a loading view with a spinner, a message and a retry button.
package com.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * loadBegin shows the spinner; loadEnd(true, ..) hides the view; loadEnd(false, message) shows the
 * message (a String or a string resource id) and a retry button that calls the OnRetryListener.
 */
public class LoadingView extends LinearLayout {
    public static final String ERROR_DATA = "数据加载失败";
    public static final String ERROR_NETWORK = "网络不可用，请检查网络";

    private final ProgressBar progress;
    private final TextView message;
    private final Button retryButton;
    private OnRetryListener onRetryListener;
    private boolean loading;

    public interface OnRetryListener {
        void retry();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setText("正在加载...");
        retryButton = new Button(context);
        retryButton.setText("重试");
        retryButton.setVisibility(GONE);
        retryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (onRetryListener != null) {
                    onRetryListener.retry();
                }
            }
        });
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadBegin() {
        loading = true;
        progress.setVisibility(VISIBLE);
        message.setText("正在加载...");
        retryButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void loadEnd(boolean success, Object msg) {
        loading = false;
        if (success) {
            setVisibility(GONE);
            return;
        }
        progress.setVisibility(GONE);
        if (msg instanceof Integer) {
            message.setText((Integer) msg);
        } else {
            message.setText(msg == null ? ERROR_DATA : msg.toString());
        }
        retryButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
