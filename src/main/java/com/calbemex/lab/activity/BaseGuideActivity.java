/*
 * A base activity for swipeable guide screens: subclasses report how many pages there are and
 * build each page's view, and a private PagerAdapter passes the ViewPager's requests on to those
 * two methods. onCreate inflates the layout, attaches the adapter to the pager, then links the
 * page indicator to the same pager.
 */
package com.calbemex.lab.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.calbemex.lab.R;
import com.viewpagerindicator.PageIndicator;

public abstract class BaseGuideActivity extends AppCompatActivity {

    private ViewPager viewPager;
    protected PageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_guide);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one attached, so a short guide's
        // views are not destroyed and rebuilt by instantiateItem on every swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyAdapter());
        mIndicator = (PageIndicator) findViewById(R.id.indicator);
        // Runs after setAdapter, so the indicator is linked to a pager that already has its
        // adapter set.
        mIndicator.setViewPager(viewPager);
    }

    protected abstract int getCount();
    protected abstract View instantiateItem(ViewGroup container, final int position);

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return BaseGuideActivity.this.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so a page matches only
            // its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The subclass builds the view for this position; its layout params are then adjusted
            // so the page fills the pager.
            View v = BaseGuideActivity.this.instantiateItem(container, position);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // A view without params gets fresh ViewPager.LayoutParams; existing params are forced
            // to MATCH_PARENT in both dimensions.
            if (layoutParams == null) {
                layoutParams = new ViewPager.LayoutParams();
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Adding a view that already has a parent throws, so a view returned already attached
            // is not added a second time.
            if (v.getParent() == null) {
                container.addView(v, layoutParams);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned as key by instantiateItem, so removing it detaches
            // exactly that page.
            container.removeView((View) object);
        }
    }
}
