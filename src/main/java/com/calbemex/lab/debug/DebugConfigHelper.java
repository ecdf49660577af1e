/*
 * A touch hook that opens the debug settings after three quick swipes starting at the right screen
 * edge and ending outside it, with a "LAB" toast on the second. The count and last-event time are
 * static, so every activity forwarding its events shares one sequence; both ACTION_DOWN and
 * ACTION_UP must be passed in.
 */
package com.calbemex.lab.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calbemex.lab.util.DisplayUtils;
import com.calbemex.lab.util.T;

public class DebugConfigHelper {

    private static int debugTouchCount = 0;
    private static long debugTouchTime = 0L;

    // 在屏幕右侧边缘快速连续的手势达到次数后打开调试配置页
    public static void dispatchTouchEvent(MotionEvent ev, Activity activity) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The && binds tighter than ||: DOWN resets when an active sequence is 500 ms or
                // more old, or when the touch starts left of the 35 dp right-edge strip.
                if (debugTouchTime != 0 && SystemClock.elapsedRealtime() - debugTouchTime >= 500
                        || ev.getX() < DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.dp2px(35)) {
                    debugTouchCount = 0;
                    debugTouchTime = 0;
                    break;
                }
                debugTouchCount++;
                debugTouchTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_UP:
                // UP resets when 500 ms or more passed since the last event, or when the finger
                // lifts still inside the strip, so a tap without sideways movement never counts.
                if (SystemClock.elapsedRealtime() - debugTouchTime >= 500 ||
                        ev.getX() >= DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.dp2px(35)) {
                    debugTouchCount = 0;
                    debugTouchTime = 0;
                    break;
                }

                // Example: with the strip starting at 975 px, three DOWN-at-1000 then UP-at-900
                // pairs, each under 500 ms apart, give counts 1, 2 (toast) and 3 (opens the
                // screen).
                if (debugTouchCount == 2) {
                    T.showShort("LAB");
                }
                if (debugTouchCount >= 3) {
                    activity.startActivity(new Intent(activity, DebugConfigActivity.class));
                    debugTouchCount = 0;
                    debugTouchTime = 0;
                } else {
                    // Restarts the 500 ms window from the lift, so the next DOWN must follow
                    // quickly.
                    debugTouchTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }
}
