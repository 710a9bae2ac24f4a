/*
 * Adds a clear-cache button to the InfoActivity layout and shows the version name as the body only
 * when ApplicationConfig.isVisibleAbout is set.
 */
package com.gartetor.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gartetor.ApplicationConfig;
import com.gartetor.ui.InfoActivity;
import com.gartetor.util.ToastManager;

/**
 * Settings: clear the caches, and the app version when ApplicationConfig.isVisibleAbout.
 */
public class SettingsActivity extends InfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnClearCache = new Button(this);
        btnClearCache.setText("Clear cache");
        btnClearCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is the package name plus ".ClearCacheService", and setPackage keeps
                // the intent inside this app; the toast appears as soon as the service is started,
                // not when it finishes.
                startService(new Intent(getPackageName() + ".ClearCacheService").setPackage(getPackageName()));
                ToastManager.showTextToast(SettingsActivity.this, "Cache cleared");
            }
        });
        root.addView(btnClearCache, 1);
    }

    @Override
    protected CharSequence getScreenTitle() {
        return "Settings";
    }

    @Override
    protected CharSequence getBody() {
        if (!ApplicationConfig.isVisibleAbout) {
            return "";
        }
        try {
            return "Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
