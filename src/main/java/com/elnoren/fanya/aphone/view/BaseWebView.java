/*
 * Sets up every instance in the constructor that XML inflation calls, so views declared in layouts
 * get these settings.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for the server's own pages (homework and the like): JavaScript on, UTF-8, and links
 * and redirects followed inside the view.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient makes clicked links and redirects load in this view instead of
        // being handed to a browser app.
        setWebViewClient(new WebViewClient());
    }
}
