/*
 * Passes one incoming string extra on to another activity in the same package, then closes at once
 * without showing anything.
 */
package com.gartetor.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat's way back into the app: WeChat starts the app's wxapi.WXEntryActivity when the user
 * opens a message the app shared. The WeChat SDK is not here; the message's ext info comes as the
 * extra "extInfo" and goes on to the app's wxapi.WxDataGetActivity, which opens what it names.
 */
public class WXEntryActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extInfo = getIntent().getStringExtra("extInfo");
        if (extInfo != null) {
            // The target is named by a string under the running package name, so it resolves
            // inside whichever app contains this class. Without extInfo, nothing is started.
            startActivity(new Intent().setClassName(this, getPackageName() + ".wxapi.WxDataGetActivity")
                    .putExtra("extInfo", extInfo));
        }
        // Runs in every case, so this activity never stays on screen.
        finish();
    }
}
