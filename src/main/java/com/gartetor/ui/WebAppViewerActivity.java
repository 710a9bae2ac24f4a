/*
 * Builds its layout in code: a padded title line above a WebView that fills the rest of the
 * screen. The title and URL come from getViewerParams, which subclasses can override to build the
 * params from other extras. Back first walks the page history and only leaves the screen when
 * there is none.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.document.WebViewerParams;

/**
 * A web app: its title over a WebView showing its URL (extra "webViewerParams").
 */
public class WebAppViewerActivity extends Activity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = getViewerParams();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(this);
        tvTitle.setTextSize(20);
        tvTitle.setPadding(24, 24, 24, 24);
        tvTitle.setText(params.getTitle());
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(tvTitle);
        // Zero height with weight 1 lets the WebView take all space left below the title.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // A null or empty URL leaves the WebView blank rather than loading anything.
        if (params.getUrl() != null && params.getUrl().length() > 0) {
            webView.loadUrl(params.getUrl());
        }
    }

    protected WebViewerParams getViewerParams() {
        return (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
