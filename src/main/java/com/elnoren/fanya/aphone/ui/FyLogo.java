/*
 * Splash screen that customises the inherited startup flow. It names the main and login
 * activities, starts the video module in the background, and turns incoming view intents into a
 * parameter bundle. delayStart runs VideoModuleConfig.initialize on a background task and
 * stretches that run to at least one second before calling taskPostExecute. parseProtocal chooses
 * a parser by the data URI's scheme. For cxFanya login links, it copies every query parameter into
 * the bundle.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.user.LoginActivity;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.ui.Logo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class FyLogo extends Logo {

    @Override
    protected Intent getMainIntent() {
        Intent mainIntent = new Intent(this, FyMainActivity.class);
        return mainIntent;
    }

    @Override
    protected void delayStart() {
        RunInBackgroundTask task = new RunInBackgroundTask();
        task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {

            @Override
            public void run() {
                // 若：启动视频模块时间少于1s，则休息一下
                long startTime = System.currentTimeMillis();
                VideoModuleConfig.initialize(getApplication());
                // This is the time still needed to reach one second. If initialisation took 300
                // ms, times is 700 and the thread sleeps 700 ms. If it took 1200 ms, times is -200
                // and there is no sleep.
                long times = 1000 - (System.currentTimeMillis() - startTime);
                if (times > 0) {
                    SystemClock.sleep(times);
                }
            }
        });
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object obj) {
                // The inherited flow resumes only after the background run, including any sleep,
                // has finished.
                taskPostExecute();
            }
        });
        task.execute();
    }

    @Override
    protected Bundle parseProtocal() {
        Bundle bundle = null;
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                // A URI without a scheme yields null. Schemes other than the two below also leave
                // the bundle null.
                if (TextUtils.isEmpty(scheme)) {
                    return null;
                } else if ("goethe".equals(scheme)) {
                    bundle = parseGeotheProtocal(uri);
                } else if (!StringUtil.isEmpty(scheme) && "cxFanya".equals(scheme)) {
                    bundle = parseFanyaProtocal(uri);
                }
            }
        }
        return bundle;
    }

    /**
     * 解析cxFanya协议，读取登录参数
     */
    private Bundle parseFanyaProtocal(Uri uri) {
        // Always returns a non-null bundle, which stays empty when no path segment equals "login".
        Bundle bundle = new Bundle();
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null) {
            for (String ps : pathSegments) {
                if (ps.equals("login")) {
                    List<NameValuePair> parseParams = NetUtil.parseParams(uri.getQuery());
                    for (NameValuePair nvp : parseParams) {
                        bundle.putString(nvp.getName(), nvp.getValue());
                    }
                    bundle.putBoolean("login", true);
                }
            }
        }
        return bundle;
    }

    @Override
    protected Intent createLoginIntent() {
        return new Intent(this, LoginActivity.class);
    }

}
