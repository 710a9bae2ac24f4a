/*
 * Shows one web view from the activity layout and loads whatever URL the starting intent carries
 * in its "url" extra.
 */
package com.elnoren.fanya.aphone.ui;

import android.os.Bundle;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.BaseWebView;

public class BaseWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        BaseWebView wv_main = (BaseWebView) findViewById(R.id.wv_main);

        String url = getIntent().getStringExtra("url");

        wv_main.loadUrl(url);
    }
}
