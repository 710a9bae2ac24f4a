/*
 * Background service that keeps retrying one saved video-progress URL every minute until the URL
 * is sent or has expired. onCreate starts a Timer whose task calls commitUrl on the timer's
 * thread. commitUrl reads the URL and its saved time from the "fanya" preferences. It requests the
 * URL while it is under 24 hours old, and it clears both keys after a non-null response or after
 * expiry.
 */
package com.elnoren.fanya.aphone.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.android.common.utils.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FyBackstageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only meant to be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        exeCommitUrl();
    }

    /**
     * 执行提交url
     *
     */
    public void exeCommitUrl() {
        Timer timer = new Timer();
        // 1s后开始调用函数，每隔60s重复调用一次
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the blocking HTTP request in commitUrl stays
                // off the main thread.
                commitUrl();
            }
        }, 1000, 1000 * 60);
    }

    public void commitUrl() {
        boolean removeUrl = false;

        SharedPreferences sp = getSharedPreferences("fanya", 0);

        // 判断url是否有效，如果有效可提交，提交成功后删除url
        String url = sp.getString("saveVideoProgressUrl", null);

        // 获得url保存的时间，如果已经超了24小时，删除url，下次免得再提交
        long time = sp.getLong("saveVideoProgressTime", 0);
        // The limit is 24 * 3600 * 1000 = 86,400,000 ms. A missing time reads as 0, so a URL saved
        // without a time counts as expired and is removed without being sent.
        if (System.currentTimeMillis() - time > 24 * 3600 * 1000) {
            removeUrl = true;
        } else {
            if (url != null && !url.trim().equals("")) {
                String result = HttpUtils.httpGet(url, null);
                // A null result counts as a failure, so the URL stays saved for the next attempt a
                // minute later.
                if (result != null) {
                    removeUrl = true;
                }
            }
        }
        // The URL and its time are always removed together, so a leftover time can never make an
        // old URL look fresh.
        if (removeUrl) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("saveVideoProgressUrl");
            editor.remove("saveVideoProgressTime");
            editor.commit();
        }
    }
}
