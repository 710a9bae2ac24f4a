// Stand-in for the com.android.common helper library (not served by any registry): an activity around a FragmentPagerHost.
package com.android.common.widget;

import com.android.common.BaseActivity;

/** The content view holds a FragmentPagerHost; getPagerHost finds it. */
public abstract class FragmentPagerActivity extends BaseActivity {
    private FragmentPagerHost pagerHost;

    public FragmentPagerHost getPagerHost() {
        if (pagerHost == null) {
            pagerHost = findView(getWindow().getDecorView(), FragmentPagerHost.class);
        }
        return pagerHost;
    }

    /** The page shown first, once it is added. */
    public void setDefaultPager(int index) {
        getPagerHost().defaultPager = index;
    }
}
