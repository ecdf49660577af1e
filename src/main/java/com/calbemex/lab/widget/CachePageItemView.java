/*
 * Stacks a live content view under an initially invisible ImageView and can briefly cover the
 * content with a snapshot of itself. captureAndShowCache asks ViewCapture for a bitmap of the
 * content, shows it on top and schedules hideCache after the given delay, 500 ms by default.
 * hideCache removes the overlay and hands the bitmap back to ViewCapture.recycleBitmap. The bitmap
 * field is non-null exactly while a snapshot is shown and owned here.
 */
package com.calbemex.lab.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbemex.lab.util.ViewCapture;

/**
 * 可显示内容截图缓存的PageItemView
 */
public class CachePageItemView extends FrameLayout {

    private static final String TAG = "CachePageItemView";

    private ImageView imageView;

    private View contentView;

    private Bitmap bitmap;

    private ViewCapture viewCapture;
    private Runnable hideImageRunnable = new Runnable() {
        @Override
        public void run() {
            hideCache();
        }
    };

    public CachePageItemView(Context context, View contentView, ViewCapture viewCapture) {
        super(context);
        this.contentView = contentView;
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        imageView = new ImageView(context);
        imageView.setVisibility(INVISIBLE);
        // Added after the content so it draws above it.
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.viewCapture = viewCapture;
        setWillNotDraw(true);
    }

    public void captureAndShowCache() {
        captureAndShowCache(500);
    }

    /**
     * capture当前view并绘制为图片
     *
     * @param duration 隐藏缓存的时间
     */
    public void captureAndShowCache(int duration) {
        // A cache still shown is released first.
        hideCache();
        bitmap = viewCapture.getViewBitmap(contentView);
        // A null capture leaves the live content showing, with nothing scheduled.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(VISIBLE);
            removeCallbacks(hideImageRunnable);
            postDelayed(hideImageRunnable, duration);
        }
    }

    /**
     * 隐藏缓存
     */
    public void hideCache() {
        if (bitmap != null) {
            removeCallbacks(hideImageRunnable);
            imageView.setVisibility(INVISIBLE);
            // Detached from the ImageView before recycling so the view no longer draws the
            // returned bitmap.
            imageView.setImageDrawable(null);
            viewCapture.recycleBitmap(bitmap);
            bitmap = null;
        }
    }

}
