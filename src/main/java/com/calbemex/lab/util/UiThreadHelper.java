/*
 * Runs or posts work on the main thread through one Handler bound to the main looper. The post,
 * delay and remove methods all share it, so removeCallbacks only finds runnables posted here.
 */
package com.calbemex.lab.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 在主线程执行任务的工具。
 */
public class UiThreadHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程时立即执行，否则post到主线程。
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void postOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayedOnUiThread(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * 在主线程执行callable，返回其结果的Future；已在主线程时立即执行，因此在主线程get()不会死锁。
     */
    public static <T> Future<T> runOnUiThreadFuture(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        // FutureTask is a Runnable, so on the main thread it runs at once and get() returns
        // without waiting; from another thread, get() blocks until the main thread runs it.
        runOnUiThread(task);
        return task;
    }
}
