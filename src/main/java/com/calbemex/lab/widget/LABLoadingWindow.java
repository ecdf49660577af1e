/*
 * Shows a loading message in a full-screen, focusable PopupWindow laid over the activity's decor
 * view, keeping the soft keyboard hidden. The LoadingHelper hooks onShow and onHide map straight
 * to show and dismiss. setMessage updates the text view inflated in the constructor and returns
 * this for chaining.
 */
package com.calbemex.lab.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbemex.lab.R;
import com.calbemex.lab.util.LoadingHelper;

/**
 * LAB loading popupWindow
 */
public class LABLoadingWindow extends LoadingHelper {

    private PopupWindow popupWindow;
    private Activity context;

    private TextView msgView;

    public LABLoadingWindow(Activity context) {
        this.context = context;
        // Inflated with a null root; its size comes from the MATCH_PARENT PopupWindow below.
        View v = LayoutInflater.from(context).inflate(R.layout.window_lab_loading, null);
        msgView = (TextView) v.findViewById(R.id.msg);
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        popupWindow.setOutsideTouchable(false);
    }

    public void show() {
        // Anchored to the decor view at offset 0,0 with no gravity, so it fills the activity.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public LABLoadingWindow setMessage(String msg) {
        msgView.setText(msg);
        return this;
    }

    @Override
    protected void onShow() {
        show();
    }

    @Override
    protected void onHide() {
        dismiss();
    }

}
