/*
 * Builds left and/or right drawer frames inside a DrawerLayout and opens or closes them in
 * response to bus events. The constructor creates each requested drawer through the Window, sizes
 * it from the shorter screen side and adds its view to the layout. It then subscribes to an event
 * type derived from uid, and onEvent maps the event's action string to openDrawer or closeDrawer.
 * onDestroy unregisters from the bus, while uninstall detaches the frames.
 */
package com.calbemex.lab;

import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.calbemex.lab.eventbus.LABEvent;
import com.calbemex.lab.eventbus.LABEventBus;
import com.calbemex.lab.eventbus.LABEventCallback;
import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.util.DisplayUtils;
import com.calbemex.lab.util.L;
import com.calbemex.library.eventbus.ThreadMode;

import org.json.JSONObject;

public class DrawerManager implements LABEventCallback {
    private static final String TAG = DrawerManager.class.getSimpleName();
    public static final String RIGHT_DRAWER_FRAME = "RIGHT_DRAWER";
    public static final String LEFT_DRAWER_FRAME = "LEFT_DRAWER";
    public static final String DRAWER_EVENT_TYPE_PREFIX = "LAB.Drawer_";

    public static boolean isDrawerFrameId(String frameId) {
        return RIGHT_DRAWER_FRAME.equals(frameId) || LEFT_DRAWER_FRAME.equals(frameId);
    }

    private Frame leftDrawerFrame;
    private Frame rightDrawerFrame;
    private DrawerLayout drawerLayout;
    private Window window;

    public DrawerManager(Window window, DrawerLayout drawerLayout, String leftTypeName, String leftUri, float leftRatio, String rightTypeName, String rightUri, float rightRatio, String uid) {
        boolean hasLeftDrawer = !TextUtils.isEmpty(leftTypeName);
        boolean hasRightDrawer = !TextUtils.isEmpty(rightTypeName);

        // With neither drawer requested, the constructor returns before storing window and
        // drawerLayout or subscribing, so every field stays null.
        if (!hasLeftDrawer && !hasRightDrawer) {
            L.e(TAG, "installDrawer 必须至少有一个菜单!");
            return;
        }

        this.window = window;
        this.drawerLayout = drawerLayout;
        drawerLayout.setDrawerShadow(R.drawable.right_edge_shadow, Gravity.LEFT);
        drawerLayout.setDrawerShadow(R.drawable.left_edge_shadow, Gravity.RIGHT);
        //设置drawerWidth
        DisplayMetrics display = DisplayUtils.getDisplayMetrics();
        // Uses the shorter screen side so drawer width is the same in either orientation;
        // 1080x1920 gives 1080 both ways.
        int screenWidth = display.widthPixels > display.heightPixels ? display.heightPixels : display.widthPixels;

        // 根据类型的不同插入 FrameDrawer, 并设置默认宽度
        if (hasLeftDrawer) {
            leftDrawerFrame = addDrawer(leftTypeName, LEFT_DRAWER_FRAME, leftUri, leftRatio, screenWidth, Gravity.LEFT);
        }

        if (hasRightDrawer) {
            rightDrawerFrame = addDrawer(rightTypeName, RIGHT_DRAWER_FRAME, rightUri, rightRatio, screenWidth, Gravity.RIGHT);
        }

        // For example, uid main subscribes to LAB.Drawer_main, while a null or empty uid uses
        // LAB.Drawer_DEFAULT, so managers with different uids receive separate events.
        String eventType = TextUtils.isEmpty(uid) ? "LAB.Drawer_DEFAULT" : (DRAWER_EVENT_TYPE_PREFIX + uid);
        LABEventBus.getInstance().subscribe(eventType, this, this, ThreadMode.MainThread);
    }

    /**
     * A ratio of 0 means one third; any other ratio is clamped to 20%–80% of screenWidth. With
     * screenWidth 1080: 0 gives 360, 0.5 gives 540, 0.95 gives 864 and 0.1 gives 216. A negative
     * ratio is below 0.2 and also gives 216.
     */
    private Frame addDrawer(String typeName, String id, String uri, float ratio, int screenWidth, int gravity) {
        int width;
        if (ratio == 0) {
            width = screenWidth / 3; /* 默认 */
        } else if (ratio > 0.8F) {
            width = (int) (screenWidth * 0.8F); /* 不超过 80% */
        } else if (ratio < 0.2F) {
            width = (int) (screenWidth * 0.2F); /* 不低于 20% */
        } else {
            width = (int) (screenWidth * ratio);
        }

        // Id and name are both the drawer constant, with no extInfo.
        Frame drawerFrame = window.createFrame(new FrameEntry(typeName, id, id, uri, (JSONObject) null));
        if (drawerFrame instanceof WebViewFrame) {
            ((WebViewFrame)drawerFrame).setShowPageLoadingInFrame(true);
        }
        // The frame is moved to the window's root parent before its view is added with the
        // computed width, full height and side gravity.
        window.moveToState(drawerFrame, window.frameRootParent);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, DrawerLayout.LayoutParams.MATCH_PARENT, gravity);
        drawerLayout.addView(drawerFrame.getView(), params);
        return drawerFrame;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public Frame getLeftDrawerFrame() {
        return leftDrawerFrame;
    }

    public Frame getRightDrawerFrame() {
        return rightDrawerFrame;
    }

    public void onDestroy() {
        LABEventBus.getInstance().unregister(this);
    }

    /**
     * Clears each reference after detaching it, so a second call does nothing and later open or
     * close events for that side are ignored.
     */
    public void uninstall(Window window) {
        if (leftDrawerFrame != null) {
            window.detachFrame(leftDrawerFrame, leftDrawerFrame.getParent());
            leftDrawerFrame = null;
        }

        if (rightDrawerFrame != null) {
            window.detachFrame(rightDrawerFrame, rightDrawerFrame.getParent());
            rightDrawerFrame = null;
        }
    }

    @Override
    public void onEvent(LABEvent event, Object userData, ThreadMode threadMode) {
        // Any action other than the four names, or one aimed at a side without a drawer frame,
        // does nothing.
        String action = event.optString(null);
        L.i(TAG,"onEvent() called with event = ", event, " action=", action);
        if ("openLeft".equals(action)) {
            if (leftDrawerFrame != null) drawerLayout.openDrawer(Gravity.LEFT);
        } else if ("closeLeft".equals(action)) {
            if (leftDrawerFrame != null) drawerLayout.closeDrawer(Gravity.LEFT);
        } else if ("openRight".equals(action)) {
            if (rightDrawerFrame != null) drawerLayout.openDrawer(Gravity.RIGHT);
        } else if ("closeRight".equals(action)) {
            if (rightDrawerFrame != null) drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
