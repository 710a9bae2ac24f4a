/*
 * Draws a row of eight small circle images and plays a repeating staggered scale animation across
 * them. The constructor builds the row once; the other methods expect its eight cells. reStart
 * runs one wave at once and then every second on a Timer, with each image starting 125 ms after
 * the one before. stopAll cancels the timer and clears the running animations.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.core.Res;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 扩展动画
 */
public class CirceScaleView extends LinearLayout {
    /**
     * Equals ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private static final int MP = -1;

    private LinearLayout container;

    private Timer timer;

    private TimerTask timerTask;

    public CirceScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addImageView();
    }

    public CirceScaleView(Context context) {
        this(context, null);
    }

    private void addImageView() {
        container = new LinearLayout(getContext());

        container.setLayoutParams(new ViewGroup.LayoutParams(MP, MP));

        container.setOrientation(HORIZONTAL);
        addView(container);
        // Eight equal-weight cells split the width, and each one centres a 2 by 2 px image.
        for (int i = 0; i < 8; i++) {
            LinearLayout llLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MP, MP);//wrap_content || match_parent
            layoutParams.weight = 1;
            llLayout.setLayoutParams(layoutParams);
            llLayout.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(2, 2);
            imageView.setLayoutParams(layoutParams2);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(Res.getResourceId(getContext(), "drawable", "circe"));
            llLayout.addView(imageView);

            container.addView(llLayout, i);
        }
    }

    private void startAnimation(final ImageView iv, long mills) {
        final Animation animation = AnimationUtils.loadAnimation(getContext(), Res.getResourceId(getContext(), "anim", "scale_centern"));
        animation.setFillAfter(true);
        // postDelayed queues the start on the view's message queue, which lets startAll also run
        // from the Timer thread.
        iv.postDelayed(new Runnable() {

            @Override
            public void run() {
                iv.startAnimation(animation);

            }
        }, mills);
    }

    private void startAll() {
        // Guards against a container that does not hold the eight cells built in the constructor.
        if (container.getChildCount() == 8) {
            for (int i = 0; i < 8; i++) {
                LinearLayout linear = (LinearLayout) container.getChildAt(i);
                ImageView iv = (ImageView) linear.getChildAt(0);
                // Delays of 0, 125, …, 875 ms make a left-to-right wave that ends within the
                // one-second timer period.
                startAnimation(iv, 125 * i);
            }
        } else {
            return;
        }
    }

    public void stopAll() {
        // Cancelling stops future waves; clearing the animations stops the ones already running.
        if (timer != null) {
            timer.cancel();
        }
        if (container.getChildCount() == 8) {
            for (int i = 0; i < 8; i++) {
                LinearLayout linear = (LinearLayout) container.getChildAt(i);
                ImageView iv = (ImageView) linear.getChildAt(0);
                iv.clearAnimation();
            }
        } else {
            return;
        }
    }

    //启动一个定时任务，
    public void reStart() {
        // Any earlier timer is cancelled so only one repeating task drives the wave; a cancelled
        // Timer cannot be rescheduled, so a new one is made.
        if (timer != null) {
            timer.cancel();
        }
        startAll();
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                startAll();
            }
        };
        // The first wave runs immediately, the next after 1 s, and then one every 1 s.
        timer.schedule(timerTask, 1000, 1000);
    }
}
