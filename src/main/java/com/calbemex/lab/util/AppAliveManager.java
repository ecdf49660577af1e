/*
 * Sends a keep-alive GET request to a configured URL at a fixed interval while the app is in the
 * foreground. init stores the URL and the interval. onResume schedules the first run on a
 * main-thread handler, and each run starts a background request and then re-posts itself while the
 * app is still resumed. onPause only clears the flag, so the chain ends after its next run. The
 * time of each attempt is stored in default shared preferences, so spacing between runs holds
 * across pauses.
 */
package com.calbemex.lab.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calbemex.lab.Config;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 应用存活检查, 用于定时向服务器发送一个请求, 告诉服务器当前应用存活状态
 */
public class AppAliveManager {

    private static final String TAG = "AppAliveManager";

    private static final int TIME_INTERVAL = 3 * 60 * 1000; //轮询时间间隔 ms

    private static final String LAST_POLLING_TIME_KEY = "AppAliveManager_last_polling"; //用于恢复时计算下次轮询延迟

    /**
     * Bound to the main looper, so the polling chain is posted and re-posted on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static SharedPreferences sp;
    private static String url; // 轮询地址
    private static int timeInterval = TIME_INTERVAL;
    private static boolean isResumed; //是否应用在前台

    private static Runnable executePollingRunnable = new Runnable() {
        @Override
        public void run() {
            // The request runs on the shared thread pool, which keeps networking off the main
            // thread.
            new AppAliveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (isResumed) {
                handler.postDelayed(executePollingRunnable, timeInterval);
            }
        }
    };

    public static void init(String url) {
        init(url, TIME_INTERVAL);
    }

    /**
     * 初始化
     *
     * @param url          保活请求地址
     * @param timeInterval 轮询时间间隔 ms
     */
    public static void init(String url, int timeInterval) {
        L.i(TAG, "setUrl url=", url);
        AppAliveManager.url = url;
        AppAliveManager.timeInterval = timeInterval;
    }

    public static void onResume(Context context) {
        isResumed = true;
        // Must be set before any run, because the background task writes to it; only onResume
        // posts runs, so that order holds.
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        //距上次轮询不足一个间隔时, 等到间隔满后再执行, 最少延迟 10 秒
        long lastTime = sp.getLong(LAST_POLLING_TIME_KEY, 0);
        // With a 180000 ms interval and a last attempt 60000 ms ago, the delay is 120000 ms; at
        // 175000 ms ago it is 5000, which is raised to 10000; with no stored time, the value is
        // very negative and also becomes 10000.
        long delay = timeInterval - (System.currentTimeMillis() - lastTime);
        if (delay < 10 * 1000) delay = 10 * 1000;
        // Removing a pending run stops repeated onResume calls from starting parallel chains.
        handler.removeCallbacks(executePollingRunnable);
        handler.postDelayed(executePollingRunnable, delay);
    }

    public static void onPause() {
        // A run that is already posted still fires once, but it does not re-post.
        isResumed = false;
    }

    private static class AppAliveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from building, sending or reading the request is caught below, so
                // a failed poll does not break the chain.
                Request request = new Request.Builder().url(url).build();
                Response response = OKHttpProvider.getInstance().newCall(request).execute();
                L.i(TAG, "AppAliveTask response=", response.body().string());
            } catch (Exception e) {
                if (Config.DEBUG) e.printStackTrace();
            }
            // Written after every attempt, failed or not, so onResume measures from the last
            // attempt.
            sp.edit().putLong(LAST_POLLING_TIME_KEY, System.currentTimeMillis()).apply();
            return null;
        }
    }
}
