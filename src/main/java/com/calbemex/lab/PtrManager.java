/*
 * Adds pull-to-refresh and load-more to a LABWebView and reports each start to the page's
 * JavaScript. The page calls refreshComplete before another start in that direction can fire. Top
 * types 1 and 2 use the PtrFrameLayout with a MaterialHeader, and type 2 also pins the content.
 * Top type 3 fires on scrolling near the top, and any non-zero bottom type fires on scrolling near
 * the bottom. One flag per direction keeps a start from repeating while one is under way.
 * installPtr must succeed before refreshComplete or autoRefresh do anything.
 */
package com.calbemex.lab;

import android.view.View;

import com.calbemex.lab.util.DisplayUtils;
import com.calbemex.lab.util.L;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public class PtrManager implements LABWebView.OnVerticalScrollListener {
    private static final String TAG = "PtrManager";
    /**
     * 0 turns top refresh off, 1 and 2 use the pull header, and 3 fires from scrolling. bottomType
     * is only checked for zero or non-zero.
     */
    private int topType;
    private int bottomType;
    private LABWebView labWebView;
    private PtrFrameLayout ptrFrameLayout;
    private MaterialHeader header;
    private boolean isInstalled;
    private boolean isTopRefreshing;
    private boolean isBottomRefreshing;
    /**
     * Trigger distance in pixels, converted from dp at install and never below 50 dp.
     */
    private int distance;

    public PtrManager(LABWebView labWebView, PtrFrameLayout ptrFrameLayout) {
        this.labWebView = labWebView;
        this.ptrFrameLayout = ptrFrameLayout;
    }

    /**
     * Each rejection logs and returns before isInstalled is set, so a later valid call can still
     * install. For example, installPtr(0, 0, 80) is refused because it enables nothing.
     */
    public void installPtr(int topType, int bottomType, int distance) {
        if (isInstalled) {
            L.e(TAG, "installPtr 已安装Ptr!");
            return;
        }
        if (!checkTypeValid(topType)) {
            L.e(TAG, "installPtr topType无效");
            return;
        }
        if (!checkTypeValid(bottomType)) {
            L.e(TAG, "installPtr bottomType无效");
            return;
        }
        if (topType == 0 && bottomType == 0) {
            L.e(TAG, "installPtr top bottom 不能同时为0");
            return;
        }
        isInstalled = true;
        this.topType = topType;
        this.bottomType = bottomType;
        // For example, a distance of 20 is raised to 50 dp, and dp2px then scales it by display
        // density.
        if (distance < 50) {
            distance = 50;
        }
        this.distance = DisplayUtils.dp2px(distance);
        if (topType == 1 || topType == 2) {
            header = new MaterialHeader(ptrFrameLayout.getContext());
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
            header.setPadding(0, DisplayUtils.dp2px(15.0F), 0, DisplayUtils.dp2px(10.0F));
            ptrFrameLayout.setPinContent(topType == 2);
            ptrFrameLayout.setLoadingMinTime(450);
            ptrFrameLayout.setDurationToCloseHeader(330);
            ptrFrameLayout.disableWhenHorizontalMove(true);
            ptrFrameLayout.setHeaderView(header);
            ptrFrameLayout.addPtrUIHandler(header);
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull may start only when the web view cannot scroll further up; labWebView
                    // is null once onDestroy has run.
                    return labWebView != null && !PtrDefaultHandler.canChildScrollUp(labWebView);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    isTopRefreshing = true;
                    sendBeginRefresh(DIRECTION.TOP);
                }
            });
        }
        // Only the scroll-driven modes need the listener; top type 1 or 2 with bottom type 0
        // relies on the frame alone.
        if (topType == 3 || bottomType != 0) {
            labWebView.setOnVerticalScrollListener(this);
        }
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    @Override
    public void onVerticalScroll(int y, int oldY) {
        // y is the current scroll offset. With distance 150 px, a y of 100 fires a top refresh,
        // and the flag stops it firing again on every later scroll.
        if (topType == 3 && !isTopRefreshing) {
            if (y <= distance) {
                isTopRefreshing = true;
                sendBeginRefresh(DIRECTION.TOP);
            }
        }
        if (bottomType != 0 && !isBottomRefreshing) {
            // Fires once less than distance pixels are left to scroll down, so loading starts
            // before the very bottom.
            if (labWebView.getContentHeight() * labWebView.getScale() - labWebView.getHeight() - y <= distance) {
                // For example, content height 2000 times scale 1.5 gives 3000 px; with view height
                // 1000 and y 1900, 100 px remain, which is within a distance of 150 px.
                isBottomRefreshing = true;
                sendBeginRefresh(DIRECTION.BOTTOM);
            }
        }
    }

    private enum DIRECTION {
        TOP("top"),
        BOTTOM("bottom");
        private String nameStr;

        DIRECTION(String name) {
            nameStr = name;
        }

        public static DIRECTION from(String nameStr) {
            if ("top".equalsIgnoreCase(nameStr)) {
                return TOP;
            } else {
                return BOTTOM;
            }
        }
    }

    private void sendBeginRefresh(DIRECTION direction) {
        // Runs script on the page that calls $.lab.labFrame.nativePtrCallback with 'top' or
        // 'bottom'.
        labWebView.loadUrl("javascript:$.lab.labFrame.nativePtrCallback('" + direction.nameStr + "');");
    }

    private static boolean checkTypeValid(int type) {
        return type >= 0 && type <= 3;
    }

    /**
     * Any location other than "top", in any case and including null, counts as bottom. Only header
     * types need the frame told to close its loading animation.
     */
    public void refreshComplete(String location) {
        if (!isInstalled) {
            L.e(TAG, "refreshComplete 未安装!");
            return;
        }
        if ("top".equalsIgnoreCase(location)) {
            if (isTopRefreshing) {
                if (topType == 1 || topType == 2) {
                    ptrFrameLayout.refreshComplete();
                }
                isTopRefreshing = false;
            }
        } else {
            if (isBottomRefreshing) {
                isBottomRefreshing = false;
            }
        }
    }

    /**
     * Clears both refresh flags without telling the page; does nothing before install.
     */
    public void reset() {
        if (isInstalled) {
            if (isTopRefreshing) {
                if (topType == 1 || topType == 2) {
                    ptrFrameLayout.refreshComplete();
                }
                isTopRefreshing = false;
            }
            if (isBottomRefreshing) {
                isBottomRefreshing = false;
            }
        }
    }

    /**
     * Starts a refresh from code as if the user had pulled or scrolled. Header types also play the
     * frame's animation, and nothing happens if that direction is already refreshing.
     */
    public void autoRefresh(String location) {
        if (!isInstalled) {
            L.e(TAG, "refreshComplete 未安装!");
            return;
        }
        if ("top".equalsIgnoreCase(location)) {
            if (!isTopRefreshing) {
                if (topType == 1 || topType == 2) {
                    ptrFrameLayout.autoRefresh();
                }
                isTopRefreshing = true;
                sendBeginRefresh(DIRECTION.TOP);
            }
        } else {
            if (!isBottomRefreshing) {
                isBottomRefreshing = true;
                sendBeginRefresh(DIRECTION.BOTTOM);
            }
        }
    }

    public void onDestroy() {
        // The listener is removed before the view reference is dropped, so no further scroll
        // callback reaches this manager.
        labWebView.setOnVerticalScrollListener(null);
        labWebView = null;
        resetPtrFrameLayout();
    }

    /**
     * Undoes the header setup only if installPtr added one. Any refresh still showing is closed
     * after the handler has been removed.
     */
    private void resetPtrFrameLayout() {
        if (header != null) {
            L.e(TAG, "resetPtrFrameLayout ptrFrameLayout.isRefreshing()=", ptrFrameLayout.isRefreshing());
            ptrFrameLayout.removeView(header);
            ptrFrameLayout.removePtrUIHandler(header);
            ptrFrameLayout.setPtrHandler(null);
            header = null;
            if (ptrFrameLayout.isRefreshing()) {
                ptrFrameLayout.refreshComplete();
            }
        }
        ptrFrameLayout = null;
    }

}
