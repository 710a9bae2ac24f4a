package com.gartetor.ui;

/**
 * Default login screen of Logo; apps give their own (createLoginIntent).
 */
public class LoginActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Login";
    }
}
