package com.gartetor.push;

import com.gartetor.ui.InfoActivity;

/**
 * A pushed notification (extras title and message).
 */
public class PushNotificationActivity extends InfoActivity {

    @Override
    protected CharSequence getBody() {
        return getIntent().getStringExtra("message");
    }
}
