/*
 * FrameLayout that reports each touch event to an optional listener before normal dispatch; the
 * listener only observes and cannot consume an event or change the result.
 */
package com.calbemex.locationselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that lets a listener see every touch event before it is dispatched to the children
 */
public class MyFrameLayout extends FrameLayout {
    private OnDispatchTouchEventListener onDispatchTouchEventListener;

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        onDispatchTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onDispatchTouchEventListener != null) {
            // Called before super for every event, including ones no child takes, and its result
            // is ignored, so the return value stays the layout's own.
            onDispatchTouchEventListener.OnDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchEventListener {
        void OnDispatchTouchEvent(MotionEvent ev);
    }
}
