/*
 * Shows a channel passed in the "channelInfo" extra, using its name as the title and its URL as
 * the body text.
 */
package com.gartetor.ui.rss;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.ui.InfoActivity;

/**
 * The content of a subscribed resource channel (extra "channelInfo").
 */
public class RssChannelContentActivity extends InfoActivity {

    /**
     * Reads the extra anew on each call, so the title and body always come from the current
     * intent.
     */
    private RssChannelInfo channel() {
        return (RssChannelInfo) getIntent().getSerializableExtra("channelInfo");
    }

    @Override
    protected CharSequence getScreenTitle() {
        return channel().getChannel();
    }

    @Override
    protected CharSequence getBody() {
        return channel().getUrl();
    }
}
