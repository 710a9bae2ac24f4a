/*
 * Builds the viewer params from separate "title", "url" and "useClientTool" extras instead of a
 * serialized "webViewerParams" object, then shows the page as WebAppViewerActivity does.
 */
package com.gartetor.ui.settings;

import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.WebAppViewerActivity;

/**
 * The user's learning history web page (extras title, url, useClientTool).
 */
public class LearningPortfolio extends WebAppViewerActivity {

    @Override
    protected WebViewerParams getViewerParams() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getIntent().getStringExtra("title"));
        params.setUrl(getIntent().getStringExtra("url"));
        // A missing useClientTool extra defaults to 0.
        params.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
        return params;
    }
}
