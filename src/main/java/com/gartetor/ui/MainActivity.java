package com.gartetor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gartetor.R;

/**
 * Main screen: the home fragment (R.id.flHome) under a side menu (R.id.flMenu) that the home
 * title bar opens and closes. Each app gives its menu and home fragments.
 */
public abstract class MainActivity extends FragmentActivity {

    protected MenuFragment mMenuFragment;
    protected SubscriptionFragment mHomeFragment;
    private View flMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gartetor_main);
        flMenu = findViewById(R.id.flMenu);
        initMenuFragment(savedInstanceState);
        if (savedInstanceState == null) {
            mHomeFragment = getSubscriptionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.flHome, mHomeFragment).commit();
        } else {
            mHomeFragment = (SubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.flHome);
        }
        getIntentData();
    }

    /** Puts the menu fragment into R.id.flMenu and sets mMenuFragment. */
    protected abstract void initMenuFragment(Bundle savedInstanceState);

    protected abstract SubscriptionFragment getSubscriptionFragment();

    /** Acts on the intent that started the screen. */
    protected abstract void getIntentData();

    public void toggleMenu() {
        flMenu.setVisibility(flMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (flMenu.getVisibility() == View.VISIBLE) {
            toggleMenu();
        } else {
            super.onBackPressed();
        }
    }
}
