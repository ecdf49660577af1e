/*
 * A FrameLayout whose touch interception can be switched on. While preventEvent is true,
 * onInterceptTouchEvent returns true for every event, so children receive none and a gesture
 * already under way in a child gets ACTION_CANCEL. When false it behaves as a normal FrameLayout.
 */
package com.calbemex.lab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 阻止所有事件传递的FrameLayout
 */
public class PreventEventFrameLayout extends FrameLayout {

    private boolean preventEvent = false;

    public PreventEventFrameLayout(Context context) {
        super(context);
    }

    public PreventEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreventEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return preventEvent || super.onInterceptTouchEvent(ev);
    }

    public boolean isPreventEvent() {
        return preventEvent;
    }

    public void setPreventEvent(boolean preventEvent) {
        this.preventEvent = preventEvent;
    }
}
