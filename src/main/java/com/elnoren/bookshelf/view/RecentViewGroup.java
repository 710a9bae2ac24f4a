/*
 * Arranges the views an adapter supplies in one horizontally centred row along the bottom edge,
 * with neighbours overlapping by a set width. setAdapter registers a RecentObserver, and each
 * change or invalidation rebuilds every child through dataSetChanged and then requests a new
 * layout. onMeasure sizes the group and its children, and onLayout places them from right to left
 * using the measured widths, so measuring must come first. A child that is its own OnClickListener
 * gets a click handler that first plays a short horizontal slide through performAnimation. After
 * the slide it calls the view's own onClick.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.elnoren.bookshelf.R;

/**
 * 阅读历史
 */
public class RecentViewGroup extends ViewGroup {
    /**
     * Fallback in raw pixels for overlappedWidth and, when attributes are given, for moveDistance;
     * it is not scaled by screen density.
     */
    private static final int OVERLAPPED_WIDTH_DEFAULT = 40;
    /**
     * How far, in pixels, each child's right edge reaches into the child placed before it.
     */
    private int overlappedWidth;
    /**
     * Horizontal slide distance, in pixels, used by performAnimation.
     */
    private int moveDistance;
    private BaseAdapter mAdapter;
    private RecentObserver mDataSetObserver;

    public RecentViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public RecentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RecentViewGroup(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Styleable indices 0 and 1 are read by position; getDimension converts the units to
            // pixels and the int cast drops the fraction.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RecentViewGroup);
            overlappedWidth = (int) typedArray.getDimension(0, OVERLAPPED_WIDTH_DEFAULT);
            moveDistance = (int) typedArray.getDimension(1, OVERLAPPED_WIDTH_DEFAULT);
            typedArray.recycle();

        } else {
            overlappedWidth = OVERLAPPED_WIDTH_DEFAULT;
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 我们不关心changed 还有lt这两个参数因为我们只要求我们的子元素居中 所以我们只关心自己的宽高
        // 得到自己的宽度
        int w = r - l;

        // 得到底部内边距
        int paddingBottom = getPaddingBottom();

        // 得到子元素的个数
        int childCount = getChildCount();

        // Row width with each of the n-1 overlaps counted once: three 200px children with a 40px
        // overlap give 600 - 80 = 520.
        int sumChildWidth = getChildTotalWidth() - overlappedWidth * (childCount - 1);
        // Right edge of the centred row. With w = 600 and a 520px row, rightPos = w - 40, which
        // leaves 40px on each side.
        int rightPos = w - ((w - sumChildWidth) >> 1);
        // Children sit on the inner edge of the bottom padding; the top and side paddings are not
        // used.
        int bottomPos = (b - t) - paddingBottom;

        // 遍历childView，并为每个childView布局
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Index 0 takes the rightmost slot. Continuing 600/520: child 0 spans 360–560, child 1
            // spans 200–400 and child 2 spans 40–240.
            int childLeftPos = rightPos - child.getMeasuredWidth();
            child.layout(childLeftPos, bottomPos - child.getMeasuredHeight(), rightPos, bottomPos);
            // The next right edge sits overlappedWidth inside the child just placed, so the two
            // neighbours share that many pixels.
            rightPos = childLeftPos + overlappedWidth;
        }

    }

    /**
     * 获取所有children的总宽度
     *
     * @return 所有children的总宽度
     */
    private int getChildTotalWidth() {
        // Sums the measured widths, so the result only holds after onMeasure has run, which is the
        // order onLayout depends on.
        int res = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            res += child.getMeasuredWidth();
        }
        return res;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY and AT_MOST both take the full offered size, so wrap_content fills the parent;
        // UNSPECIFIED gives 0.
        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);
        // Children get the group's own specs, not specs reduced by padding, unless their layout
        // params give a fixed size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }


    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec); // 得到模式
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec); // 得到尺寸

        switch (widthMode) {
            /**
             * mode Shows UNSPECIFIED
             * 父容器没有对子容器由任何限制，子容器想要多大就多大
             */
            case MeasureSpec.UNSPECIFIED:
                break;
            /**
             * mode Shows EXACTLY
             * 父容器已经为子容器设置了尺寸了，子容器应当服从这些边界，忽略掉子容器自己想互动的设置
             */
            case MeasureSpec.EXACTLY:
            /**
             * mode Shows AT_MOST
             * 子容器可以是声明大小内的任意大小
             */
            case MeasureSpec.AT_MOST:
                result = widthSize;
                break;
        }
        return result;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                //wrap_content
            case MeasureSpec.EXACTLY:
                //fill_parent 或者精确值
                result = heightSize;
                break;
        }
        return result;
    }


    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childHeightMeasureSpec = heightMeasureSpec;
            int childWidthMeasureSpec = widthMeasureSpec;
            if (lp != null) {
                // Only positive sizes count as explicit; MATCH_PARENT and WRAP_CONTENT are
                // negative constants and keep the parent's spec.
                if (lp.height > 0) {
                    childHeightMeasureSpec = MeasureSpec
                            .makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                }
                if (lp.width > 0) {
                    childWidthMeasureSpec = MeasureSpec
                            .makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                }
            }
            // GONE children are not measured.
            if (child.getVisibility() == GONE)
                continue;
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        }
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }


    public void setAdapter(BaseAdapter adapter) {
        // The old observer is removed before the swap so later changes to the old adapter no
        // longer rebuild this view.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        // adapter must be non-null because registration is unconditional. notifyDataSetChanged
        // reaches RecentObserver at once, so the children are rebuilt before the layout request.
        mDataSetObserver = new RecentObserver();
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mAdapter.notifyDataSetChanged();
        requestLayout();
    }

    private void dataSetChanged() {
        int outerCount = getChildCount();
        // Clears the fill-after translations left by performAnimation before the views are
        // dropped.
        for (int j = 0; j < outerCount; j++) {
            View v = getChildAt(j);
            v.clearAnimation();
        }
        removeAllViews();
        int insertIndex = 0;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passing null as convertView builds a fresh view each time, so nothing is recycled.
            final View child = mAdapter.getView(i, null, this);
            // Only views that are their own OnClickListener get click handling. This listener
            // replaces any one the adapter set, and performAnimation later calls the view's own
            // onClick.
            if (child instanceof OnClickListener) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        performAnimation(v);
                    }
                });
            }
            child.clearAnimation();
            // insertIndex stays 0, so each new view goes in front: items A, B, C end as [C, B, A].
            // The adapter's last item is then rightmost, and its first item is leftmost and drawn
            // last.
            addView(child, insertIndex);
        }
        requestLayout();
    }

    /**
     * 执行左移 右移动画 没有上下移动
     *
     * @param v
     */
    private void performAnimation(final View v) {
        // The last child, the leftmost one, acts at once with no animation.
        if (v.equals(getChildAt(getChildCount() - 1))) {
            ((OnClickListener) v).onClick(v);
        } else {
            Animation translate;
            AnimationSet animSet = new AnimationSet(false);
            final View view = v;
            View animView = v;
            // A click on the rightmost child slides its left neighbour (index 1) to the left; any
            // other clicked child slides itself to the right. The clicked view's onClick runs when
            // the slide ends.
            if (v.equals(getChildAt(0)) && getChildCount() > 1) {
                animView = getChildAt(1);
                translate = new TranslateAnimation(0F, -moveDistance, 0F, 0F);
            } else {
                translate = new TranslateAnimation(0F, moveDistance, 0F, 0F);
            }
            translate.setDuration(400);
            // Fill-after keeps the shifted position after the 400 ms slide until dataSetChanged
            // clears it.
            translate.setFillAfter(true);
            animSet.addAnimation(translate);
            animSet.setFillAfter(true);
            animSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((OnClickListener) view).onClick(view);
                }
            });
            animView.startAnimation(animSet);
        }
    }

    /**
     * A change and an invalidation both rebuild all children from the adapter.
     */
    private class RecentObserver extends DataSetObserver {
        public void onChanged() {
            dataSetChanged();
        }

        public void onInvalidated() {
            dataSetChanged();
        }
    }
}
