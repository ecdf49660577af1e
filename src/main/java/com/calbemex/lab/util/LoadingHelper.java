/*
 * Counts loading requests so that several callers can share one indicator view. The first
 * showLoading shows the view and notifies the callback, and the view fades out only when the count
 * returns to zero. Every show restarts a timeout that force-hides everything if the hides never
 * come. Child helpers keep their own share inside the total, so a component can release just its
 * share through forceHideLoading or destroy.
 */
package com.calbemex.lab.util;

import android.animation.Animator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoadingHelper implements ILoadingHelper {

    private final static String TAG = "LoadingHelper";
    public final static int DEF_TIMEOUT = 25000;
    private View loadingView;
    private int timeout;
    private LoadingCallback callback;

    /**
     * Counts all outstanding shows, including those made through children; the hide paths never
     * leave it below zero.
     */
    private int loadingCount;
    /**
     * Runs forceHideLoading once timeout ms have passed since the latest showLoading.
     */
    private Runnable timeoutHideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            forceHideLoading();
        }
    };
    /**
     * Created on first use; forceHideLoading zeroes every child listed here.
     */
    private List<ChildLoadingHelper> children;

    public LoadingHelper(View loadingView, int timeout, LoadingCallback callback) {
        this.loadingView = loadingView;
        this.timeout = timeout;
        this.callback = callback;
    }

    public LoadingHelper() {
        this(null, DEF_TIMEOUT, null);
    }

    protected void onShow() {
        if (loadingView != null) {
            // Dropping the listener and cancelling the fade stops a pending onAnimationEnd from an
            // earlier hide from setting the view GONE after it is shown again.
            loadingView.animate().setListener(null).cancel();
            loadingView.setAlpha(1);
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onHide() {
        if (loadingView != null) {
            // The view fades over 480 ms and becomes GONE only when the fade ends.
            loadingView.animate()
                    .alpha(0)
                    .setDuration(480)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }

    @Override
    public void showLoading() {
        // Each show restarts the window. With a 25000 ms timeout, shows at 0 s and 10 s with no
        // hides force a hide at 35 s.
        UiThreadHelper.removeCallbacks(timeoutHideLoadingRunnable);
        UiThreadHelper.postDelayedOnUiThread(timeoutHideLoadingRunnable, timeout);
        // Only the change from 0 to 1 shows the view; nested shows just count.
        if (++loadingCount == 1) {
            onShow();
            if (callback != null) {
                callback.onShow();
            }
        }
    }

    @Override
    public void hideLoading() {
        --loadingCount;
        if (loadingCount <= 0) {
            UiThreadHelper.removeCallbacks(timeoutHideLoadingRunnable);
            // With two shows and then three hides, the count goes 1 (nothing), 0 (hide), then -1,
            // which is reset to 0 without a second hide.
            if (loadingCount == 0) {
                onHide();
                if (callback != null) {
                    callback.onHide();
                }
            } else {
                loadingCount = 0;
            }
        }
    }

    @Override
    public void forceHideLoading() {
        UiThreadHelper.removeCallbacks(timeoutHideLoadingRunnable);
        // Zeroing the children keeps their later hideLoading calls, which check their own count,
        // from lowering the parent again.
        if (loadingCount > 0) {
            loadingCount = 0;
            if (children != null) {
                for (ChildLoadingHelper child : children) {
                    child.loadingCount = 0;
                }
            }
            onHide();
            if (callback != null) {
                callback.onHide();
            }
        } else {
            loadingCount = 0;
        }
    }

    @Override
    public boolean isLoadingShowing() {
        return loadingCount > 0;
    }

    /**
     * Works like hideLoading but releases a child's whole share at once. With a total of 3 and a
     * child holding 2, the count drops to 1 and the view stays shown.
     */
    private void hideLoadingByCount(int count) {
        if (count > 0) {
            loadingCount -= count;
            if (loadingCount <= 0) {
                UiThreadHelper.removeCallbacks(timeoutHideLoadingRunnable);
                if (loadingCount == 0) {
                    onHide();
                    if (callback != null) {
                        callback.onHide();
                    }
                } else {
                    loadingCount = 0;
                }
            }
        }
    }

    /**
     * The child is registered so that forceHideLoading can reset its count.
     */
    public ChildLoadingHelper newChildLoadingHelper() {
        ChildLoadingHelper child = new ChildLoadingHelper();
        if (children == null) {
            children = new ArrayList<>(4);
        }
        children.add(child);
        return child;
    }

    public void removeChildLoadingHelper(ChildLoadingHelper child) {
        // Only a registered child releases its count, so a second removal, or a child from another
        // helper, does nothing.
        if (children != null && children.remove(child)) {
            hideLoadingByCount(child.loadingCount);
            child.loadingCount = 0;
        }
    }

    public interface LoadingContext {

        LoadingHelper getLoadingHelper();

    }

    /**
     * An inner class, so each child is tied to the helper that created it.
     */
    public class ChildLoadingHelper implements ILoadingHelper {

        private int loadingCount;

        @Override
        public void showLoading() {
            // The child's count goes up together with the parent's, so it is always part of the
            // parent's total.
            ++loadingCount;
            LoadingHelper.this.showLoading();
        }

        @Override
        public void hideLoading() {
            // A hide after a force-hide zeroed this share has nothing left to release.
            if (loadingCount > 0) {
                --loadingCount;
                LoadingHelper.this.hideLoading();
            }
        }

        @Override
        public void forceHideLoading() {
            // Releases only this child's share and leaves the child registered; other children and
            // direct callers keep their counts.
            LoadingHelper.this.hideLoadingByCount(loadingCount);
            loadingCount = 0;
        }

        @Override
        public boolean isLoadingShowing() {
            return loadingCount > 0;
        }

        public void destroy() {
            // Unregisters the child and releases any count it still holds.
            LoadingHelper.this.removeChildLoadingHelper(this);
        }

    }

    public interface LoadingCallback {

        void onShow();

        void onHide();

    }

}
