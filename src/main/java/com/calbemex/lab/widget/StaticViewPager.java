/*
 * Acts as a pager without scrolling: every page of a PagerAdapter is instantiated at once as a
 * stacked child of this FrameLayout, and only the current page is visible. setCurrentItem switches
 * pages either by fading the old one out over 400 ms or by an instant visibility swap, then
 * reports onPageSelected. A custom drawing order draws the current page first, so a page fading
 * out stays on top of it. Any adapter data change rebuilds all children and returns to page 0.
 */
package com.calbemex.lab.widget;

import android.animation.Animator;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class StaticViewPager extends FrameLayout {

    private static final String TAG = "StaticViewPager";

    private PagerAdapter mAdapter;
    private int mCurItem;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private DataSetObserver mPagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public StaticViewPager(Context context) {
        super(context);
        init();
    }

    public StaticViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StaticViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(true);
        // Needed for getChildDrawingOrder to be consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int ret = i;
        if (mCurItem >= 0) {
            if (i == 0) {
                ret = mCurItem;
            } else if (i <= mCurItem) {
                ret = i - 1;
            }
        }
        return ret;
    }

    public void setAdapter(PagerAdapter adapter) {
        // The views and observer of the previous adapter are dropped before switching.
        if (mAdapter != null) {
            removeAllViews();
            mAdapter.unregisterDataSetObserver(mPagerObserver);
            mCurItem = 0;
        }
        mAdapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(this.mPagerObserver);
            populateAll();
        }
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @SuppressWarnings("all")
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null) {
            return;
        }
        // Clamped to the last page first, then to 0, so an empty adapter stays on item 0.
        if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }
        if (item < 0) {
            item = 0;
        }

        // The same index does nothing and fires no callback.
        if (mCurItem != item) {
            final View oldItemView = getChildAt(mCurItem);
            final View newItem = getChildAt(item);
            if (smoothScroll) {
                // Ends any fade still running on the outgoing page before deciding whether to fade
                // it.
                oldItemView.animate().cancel();

                if (oldItemView.getVisibility() == VISIBLE) {
                    // Hardware layer for the alpha fade, released again in onAnimationEnd.
                    oldItemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    oldItemView.animate().alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            oldItemView.setVisibility(INVISIBLE);
                            oldItemView.animate().setListener(null);
                            oldItemView.setLayerType(View.LAYER_TYPE_NONE, null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                }
                // The incoming page shows at full alpha at once while the outgoing page fades
                // above it. Its listener is cleared before cancel, since a cancelled animator
                // still calls onAnimationEnd.
                newItem.animate().setListener(null).cancel();
                newItem.setAlpha(1f);
                if (newItem.getVisibility() != VISIBLE) {
                    newItem.setVisibility(VISIBLE);
                }
            } else {
                // A fade still running on the new page would hide it when it ends.
                newItem.animate().setListener(null).cancel();
                if (newItem.getAlpha() < 1f) {
                    newItem.setAlpha(1f);
                }
                newItem.setVisibility(VISIBLE);
                oldItemView.setVisibility(INVISIBLE);
            }

            mCurItem = item;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }

    private void populateAll() {
        final PagerAdapter adapter = mAdapter;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Relies on instantiateItem adding page i's view as child i of this layout, since the
            // view is read back by index.
            adapter.instantiateItem(this, i);
            final View item = getChildAt(i);
            if (i == mCurItem) {
                item.setVisibility(VISIBLE);
            } else {
                // Hidden pages also start at alpha 0.1; setCurrentItem restores alpha 1 on the
                // page it shows.
                item.setAlpha(0.1f);
                item.setVisibility(INVISIBLE);
            }
        }
    }

    private void dataSetChanged() {
        // Reset first because populateAll uses mCurItem to pick the one visible page; no
        // onPageSelected is fired for this reset.
        mCurItem = 0;
        removeAllViews();
        populateAll();
    }

}
