/*
 * Displays one web page: the "url" extra of the launching intent is logged and loaded into the
 * layout's BaseWebView.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.util.Log;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.BaseWebView;

public class CardWorkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanya_card_work);

        BaseWebView webWiew = (BaseWebView) findViewById(R.id.webview);
        String url = getIntent().getStringExtra("url");
        Log.d("CardWorkActivity", "url:" + url);
        
        // When the intent carries no "url" extra, url is null here and is passed to loadUrl
        // unchanged.
        webWiew.loadUrl(url);
    }

}
