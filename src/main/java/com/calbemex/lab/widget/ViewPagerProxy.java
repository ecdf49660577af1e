/*
 * Gives one interface over either a ViewPager or a StaticViewPager, chosen by which constructor is
 * used, so callers can switch between the two widgets. Exactly one delegate is set. Every method
 * checks viewPagerDelegate first and otherwise forwards to the StaticViewPager, and getView
 * returns whichever widget is wrapped so it can be placed in a layout.
 */
package com.calbemex.lab.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * viewPagerProxy，由于StaticViewPager不继承ViewPager，所以在切换两者时做了代理处理
 */
public class ViewPagerProxy {

    private static final String TAG = "ViewPagerProxy";

    private ViewPager viewPagerDelegate;
    private StaticViewPager staticViewPagerDelegate;

    public ViewPagerProxy(ViewPager viewPager) {
        this.viewPagerDelegate = viewPager;
    }

    public ViewPagerProxy(StaticViewPager staticViewPager) {
        this.staticViewPagerDelegate = staticViewPager;
    }

    public View getView() {
        return viewPagerDelegate != null ? viewPagerDelegate : staticViewPagerDelegate;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (viewPagerDelegate != null) {
            viewPagerDelegate.setAdapter(adapter);
        } else {
            staticViewPagerDelegate.setAdapter(adapter);
        }
    }


    /**
     * smoothScroll means a scroll on ViewPager, but on StaticViewPager it chooses a fade over an
     * instant swap.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (viewPagerDelegate != null) {
            viewPagerDelegate.setCurrentItem(item, smoothScroll);
        } else {
            staticViewPagerDelegate.setCurrentItem(item, smoothScroll);
        }
    }

    public int getCurrentItem() {
        if (viewPagerDelegate != null) {
            return viewPagerDelegate.getCurrentItem();
        } else {
            return staticViewPagerDelegate.getCurrentItem();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPagerDelegate != null) {
            viewPagerDelegate.setOnPageChangeListener(onPageChangeListener);
        } else {
            staticViewPagerDelegate.setOnPageChangeListener(onPageChangeListener);
        }
    }

    public void removeView(View view) {
        // Null views are ignored rather than forwarded.
        if (view != null) {
            if (viewPagerDelegate != null) {
                viewPagerDelegate.removeView(view);
            } else {
                staticViewPagerDelegate.removeView(view);
            }
        }
    }

}
