/*
 * Logs through android.util.Log after concatenating the varargs parts, all behind one switch, and
 * measures named intervals. Every level method checks the volatile flag first, so a disabled
 * logger skips the join. time and timeEnd share a label-keyed map of start times under the class
 * lock.
 */
package com.calbemex.lab.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具：把各部分依次拼接后交给android.util.Log，可整体开关。
 */
public class L {
    private static final String TAG = "L";
    private static volatile boolean loggable = true;
    private static final Map<String, Long> startTimes = new HashMap<>();

    /**
     * 打开或关闭所有级别的日志。
     */
    public static void setAllLevelLoggable(boolean loggable) {
        L.loggable = loggable;
    }

    public static void v(String tag, Object... parts) {
        if (loggable) Log.v(tag, join(parts));
    }

    public static void d(String tag, Object... parts) {
        if (loggable) Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        if (loggable) Log.i(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        if (loggable) Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        if (loggable) Log.e(tag, join(parts));
    }

    public static void e(String tag, Throwable t, Object... parts) {
        if (loggable) Log.e(tag, join(parts), t);
    }

    /**
     * 开始计时，与{@link #timeEnd(String)}配对使用。
     */
    public static synchronized void time(String label) {
        startTimes.put(label, SystemClock.elapsedRealtime());
    }

    /**
     * 结束计时并输出与{@link #time(String)}之间经过的毫秒数。
     */
    public static synchronized void timeEnd(String label) {
        // Removing the entry means a second timeEnd for the same label logs nothing, and an
        // unknown label is ignored too.
        Long start = startTimes.remove(label);
        if (start != null) {
            i(TAG, label, ": ", SystemClock.elapsedRealtime() - start, "ms");
        }
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append writes "null" for a null part, and an empty parts array gives
            // an empty message.
            sb.append(part);
        }
        return sb.toString();
    }
}
