// Stand-in for the com.android.common helper library (not served by any registry): fragments in a ViewPager with a row of tabs.
package com.android.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical box of a tab row and a ViewPager. A child LinearLayout with id android:id/tabs
 * serves as the tab row and a child ViewPager with id android:id/tabcontent as the pager; those
 * missing are made here (tabs in a horizontal scroller on top, the pager filling the rest). It
 * lives in a FragmentActivity, whose fragment manager holds the pages.
 */
public class FragmentPagerHost extends LinearLayout {
    private final List<PagerSpec> specs = new ArrayList<PagerSpec>();
    private final PagesAdapter adapter = new PagesAdapter();
    private ViewGroup tabs;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener onPagerChangedListener;
    int defaultPager;

    public static class PagerSpec {
        private final String tag;
        private View indicator;
        private Fragment content;

        PagerSpec(String tag) {
            this.tag = tag;
        }

        public PagerSpec setIndicator(View indicator) {
            this.indicator = indicator;
            return this;
        }

        public PagerSpec setContent(Fragment content) {
            this.content = content;
            return this;
        }
    }

    public FragmentPagerHost(Context context) {
        this(context, null);
    }

    public FragmentPagerHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private ViewPager pager() {
        if (pager == null) {
            tabs = (ViewGroup) findViewById(android.R.id.tabs);
            if (tabs == null) {
                HorizontalScrollView scroller = new HorizontalScrollView(getContext());
                scroller.setFillViewport(true);
                tabs = new LinearLayout(getContext());
                scroller.addView(tabs);
                addView(scroller, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            pager = (ViewPager) findViewById(android.R.id.tabcontent);
            if (pager == null) {
                pager = new ViewPager(getContext());
                pager.setId(generateViewId());
                addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                    if (onPagerChangedListener != null) {
                        onPagerChangedListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    if (onPagerChangedListener != null) {
                        onPagerChangedListener.onPageScrolled(position, offset, offsetPixels);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (onPagerChangedListener != null) {
                        onPagerChangedListener.onPageScrollStateChanged(state);
                    }
                }
            });
        }
        return pager;
    }

    public PagerSpec newPagerSpec(String tag) {
        return new PagerSpec(tag);
    }

    public void addPager(PagerSpec spec) {
        addPager(spec, false);
    }

    /** Adds a page; a hidden one gets no tab (e.g. a blank lead page). */
    public void addPager(final PagerSpec spec, boolean hidden) {
        ViewPager pager = pager();
        specs.add(spec);
        tabs.addView(spec.indicator);
        spec.indicator.setVisibility(hidden ? GONE : VISIBLE);
        spec.indicator.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentPager(specs.indexOf(spec));
            }
        });
        adapter.notifyDataSetChanged();
        if (specs.size() - 1 == defaultPager) {
            pager.setCurrentItem(defaultPager, false);
        }
        selectTab(pager.getCurrentItem());
    }

    public void clearAllPagers() {
        ViewPager pager = pager();
        for (PagerSpec spec : specs) {
            if (spec.content.isDetached()) {
                adapter.transaction().remove(spec.content);
            }
        }
        specs.clear();
        tabs.removeAllViews();
        pager.setAdapter(adapter);
        adapter.finishUpdate(pager);
    }

    public int getPagerCount() {
        return specs.size();
    }

    public void setCurrentPager(int index) {
        pager().setCurrentItem(index);
    }

    public void setOnPagerChangedListener(ViewPager.OnPageChangeListener listener) {
        onPagerChangedListener = listener;
    }

    /** The tab row, parent of the indicators. */
    public ViewGroup getPagerWidget() {
        pager();
        return tabs;
    }

    private void selectTab(int position) {
        for (int i = 0; i < specs.size(); i++) {
            specs.get(i).indicator.setSelected(i == position);
        }
    }

    private int indexOf(Object fragment) {
        for (int i = 0; i < specs.size(); i++) {
            if (specs.get(i).content == fragment) {
                return i;
            }
        }
        return -1;
    }

    /** Pages are attached while near the current one and removed once their spec is gone. */
    private class PagesAdapter extends PagerAdapter {
        private FragmentTransaction transaction;

        private FragmentManager manager() {
            return ((FragmentActivity) getContext()).getSupportFragmentManager();
        }

        FragmentTransaction transaction() {
            if (transaction == null) {
                transaction = manager().beginTransaction();
            }
            return transaction;
        }

        @Override
        public int getCount() {
            return specs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            int index = indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = specs.get(position).content;
            if (fragment.isDetached()) {
                transaction().attach(fragment);
            } else if (!fragment.isAdded()) {
                transaction().add(container.getId(), fragment, specs.get(position).tag);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (indexOf(object) < 0) {
                transaction().remove((Fragment) object);
            } else {
                transaction().detach((Fragment) object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                manager().executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    }
}
