/*
 * An InfoActivity whose only override is the fixed title it returns.
 */
package com.gartetor.ui.rss;

import com.gartetor.ui.InfoActivity;

/**
 * A resource shared by link (extras id, type, chnlUuid, cataId).
 */
public class ShareCallBackRssActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Shared resource";
    }
}
