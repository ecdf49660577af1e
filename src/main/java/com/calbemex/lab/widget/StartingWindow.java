/*
 * Shows an image full screen on white in a PopupWindow and closes it on a timing policy. The
 * constructor sets the window type to LAST_APPLICATION_WINDOW through setWindowLayoutType, called
 * by reflection. show opens the window through the IBinder overload of showAtLocation, also
 * reached by reflection, passing a null token instead of an anchor view. show records the start
 * time and schedules an automatic close, while dismiss(true) holds the window until it has been up
 * for MIN_LOADING_DURATION. Every close, timed or direct, runs through the dismiss listener that
 * notifies OnHideListener.
 */
package com.calbemex.lab.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calbemex.lab.R;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.UiThreadHelper;

import java.lang.reflect.Method;

/**
 * "启动窗口"，一个置顶显示的PopupWindow，显示一个设置的icon图片
 */
public class StartingWindow {

    private static final String TAG = "LoadingWindow";
    /**
     * Default auto-close delay in milliseconds used by show().
     */
    private static final int MAX_LOADING_DURATION = 8000;
    /**
     * 最小loading时间，当关闭loading时，与显示时间相比如果小于这个时间，则等待一段时间再关闭
     */
    private static final int MIN_LOADING_DURATION = 2500;
    private PopupWindow popupWindow;

    /**
     * loading窗口显示的起始时间，用于自动校正关闭的时机
     */
    private long showStartTime;

    private OnHideListener mOnHideListener;
    private Runnable dismissWindowRunnable = new Runnable() {
        @Override
        public void run() {
            L.d(TAG, "dismissWindowRunnable run");
            // Both the automatic close and a delayed dismiss(true) post this same runnable.
            popupWindow.dismiss();
        }
    };

    public StartingWindow(Context context, OnHideListener onHideListener, int imgRes) {

        mOnHideListener = onHideListener;

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imgRes);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.StartingWindowAnimationStyle);

        // 通过反射设置窗口类型
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            method.setAccessible(true);
            method.invoke(popupWindow, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        } catch (Exception e) {
            // If reflection fails, the window keeps its default type and construction continues.
            e.printStackTrace();
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnHideListener != null) {
                    mOnHideListener.onHide();
                }
            }
        });
    }

    /**
     * 显示loading
     */
    public void show() {
        show(MAX_LOADING_DURATION);
    }

    /**
     * 显示loading
     *
     * @param maxLoadingDuration 最长显示多长时间，超过此时间，loading自动隐藏
     */
    public void show(int maxLoadingDuration) {
        // A second show while visible is ignored and leaves the original timers in place.
        if (popupWindow.isShowing()) {
            L.w(TAG, "show isShowing");
            return;
        }

        // 通过反射调用以IBinder为参数的showAtLocation
        try {
            Method method = PopupWindow.class.getDeclaredMethod("showAtLocation",
                    new Class[]{IBinder.class, int.class, int.class, int.class});
            method.setAccessible(true);
            method.invoke(popupWindow, null, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed show returns before recording the start time or scheduling any close.
            return;
        }
        this.showStartTime = SystemClock.elapsedRealtime();
        // A close still pending from an earlier show must not close this one.
        UiThreadHelper.removeCallbacks(dismissWindowRunnable);
        // Zero or a negative value disables auto-close; a positive value below 2500 is raised,
        // e.g. show(1000) closes after 2500 ms.
        if (maxLoadingDuration > 0) {
            if (maxLoadingDuration < MIN_LOADING_DURATION) {
                maxLoadingDuration = MIN_LOADING_DURATION;
            }
            UiThreadHelper.postDelayedOnUiThread(dismissWindowRunnable, maxLoadingDuration);
        }
    }

    /**
     * 关闭loading
     *
     * @param checkDuration 是否校正时间，检查显示的时间是否足够，如果不够足够的时间，则延迟一会关闭
     */
    public void dismiss(boolean checkDuration) {
        L.d(TAG, "dismiss() called with checkDuration = ", checkDuration);
        // Does nothing if the window is not showing.
        if (popupWindow.isShowing()) {
            if (checkDuration) {
                // Example: dismiss(true) 1000 ms after show gives remainTime 1500, so the close is
                // posted 1500 ms later; at 3000 ms remainTime is negative and the window closes at
                // once.
                long dt = SystemClock.elapsedRealtime() - showStartTime;
                long remainTime = MIN_LOADING_DURATION - dt;
                L.d(TAG, "dismiss dt=", dt);
                if (remainTime > 0) {
                    UiThreadHelper.postDelayedOnUiThread(dismissWindowRunnable, remainTime);
                } else {
                    popupWindow.dismiss();
                }
            } else {
                popupWindow.dismiss();
            }
        }
    }

    public interface OnHideListener {
        void onHide();
    }
}
