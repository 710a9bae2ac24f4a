/*
 * Starts login through the action string in ApplicationConfig, so the target screen is found by
 * intent resolution and not by class.
 */
package com.elnoren.fanya.aphone.ui.openclass;

import android.content.Intent;
import android.view.View;

import com.gartetor.ApplicationConfig;

/**
 * The button that the open course list shows to a user who is not logged in: opens the login.
 */
public class OpenButtonClickListener implements View.OnClickListener {
    private final OpenClassActivity activity;

    public OpenButtonClickListener(OpenClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(ApplicationConfig.LoginAction));
    }
}
