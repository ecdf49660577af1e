/*
 * Page container that loads its frame lazily. The current page loads at construction, while other
 * pages load after a random delay or when first shown, whichever comes first. The frame field
 * stays null until a load, and every load path checks it, so a wrapper loads its frame at most
 * once. It also acts as the frame's loading context and lazily adds a centered loading view on top
 * of the frame view.
 */
package com.calbemex.lab.frame;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbemex.lab.Frame;
import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.R;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.LoadingHelper;
import com.calbemex.lab.util.UiThreadHelper;

public class ViewPagerItemWrapper extends FrameLayout implements LoadingHelper.LoadingContext{
    private static final String TAG = "ViewPagerItemWrapper";
    /**
     * Base delay in milliseconds for pages that are not current.
     */
    private static final int LOAD_FRAME_DELAY = 4000; // 非当前页中frame加载延迟
    private ViewPagerFrame viewPagerFrame;
    FrameEntry frameEntry;
    Frame frame;
    // 加载中界面
    private LoadingHelper loadingHelper;

    public ViewPagerItemWrapper(Context context, FrameEntry frameEntry, ViewPagerFrame viewPagerFrame, boolean currentItem) {
        super(context);
        this.frameEntry = frameEntry;
        this.viewPagerFrame = viewPagerFrame;
        if (currentItem){
            L.i(TAG, "ViewPagerItemWrapper: loadFrame first frameEntry=", frameEntry);
            loadFrame();
        } else {
            // 非当前页在随机的4s~12s之后再加载frame
            long delay = (long)((Math.random() * LOAD_FRAME_DELAY) * 2 + LOAD_FRAME_DELAY);
            UiThreadHelper.postDelayedOnUiThread(delayLoadRunnable, delay);
        }
    }

    private void loadFrame(){
        // The frame is created through the pager frame's window and moved to the pager frame's
        // state before its view is read.
        frame = viewPagerFrame.getWindow().createFrame(frameEntry);
        frame.setLoadingContext(this);
        viewPagerFrame.getWindow().moveToState(frame, viewPagerFrame);
        if (frame.getView() != null){
            // Index 0 keeps the frame view beneath the loading view, which getLoadingHelper adds
            // later.
            addView(frame.getView(), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            L.w(TAG, "loadFrame getView == null");
        }
    }

    private Runnable delayLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // The frame may already have been loaded by onVisibleInViewPager.
            if (frame == null){
                L.i(TAG, "ViewPagerItemWrapper: loadFrame delay frameEntry=", frameEntry);
                loadFrame();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移除尚未执行的延迟加载
        UiThreadHelper.removeCallbacks(delayLoadRunnable);
    }

    @Override
    public LoadingHelper getLoadingHelper() {
        L.i(TAG, "getLoadingHelper");
        if (loadingHelper == null){
            L.i(TAG, "getLoadingHelper is null");
            // 构造loading界面图
            View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.lab_progress, this, false);
            if (loadingView == null) {
                L.i(TAG, "loadingView" + " is null");
            } else {
                L.i(TAG, "loadingView" + " is not null");
            }
            // Inflating with this layout as parent but not attaching yields FrameLayout params,
            // which makes this cast hold.
            FrameLayout.LayoutParams layoutParams = (LayoutParams) loadingView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            addView(loadingView, layoutParams);
            // The loading view is created once per wrapper and reused.
            loadingHelper = new LoadingHelper(loadingView, LoadingHelper.DEF_TIMEOUT, null);
        }
        return loadingHelper;
    }

    public void onVisibleInViewPager() {
        if (frame == null){
            L.i(TAG, "ViewPagerItemWrapper: loadFrame onVisibleInViewPager frameEntry=", frameEntry);
            // 取消延迟加载，避免同一frame被加载两次
            UiThreadHelper.removeCallbacks(delayLoadRunnable);
            loadFrame();
        }
    }

    void detachFrame() {
        UiThreadHelper.removeCallbacks(delayLoadRunnable);
        if (frame != null){
            // The frame field is not cleared, so this wrapper will not load again; removeAllItems
            // discards it afterwards.
            viewPagerFrame.getWindow().detachFrame(frame, viewPagerFrame);
        }
    }
}
