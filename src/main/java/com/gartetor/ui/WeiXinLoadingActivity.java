/*
 * An InfoActivity whose only override is the fixed title it returns.
 */
package com.gartetor.ui;

/**
 * A book shared through WeChat (extras d, dxNumber and the language flag).
 */
public class WeiXinLoadingActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Shared book";
    }
}
