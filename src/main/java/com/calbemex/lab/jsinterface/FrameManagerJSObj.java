/*
 * Lets page script in one frame open, close, resize, show, hide and focus sibling frames and
 * manage drawers in the window that holds it. Each request posts a task to the UI thread; the task
 * looks up frame.getWindow() when it runs and drops the request with an error log if the window is
 * null. Only open waits for its task, returning the new frame's JavaScript interface object. The
 * rest return at once without reporting an outcome, and getCurFrameId reads the id on the calling
 * thread.
 */
package com.calbemex.lab.jsinterface;

import android.webkit.JavascriptInterface;

import com.calbemex.lab.Frame;
import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.FramePositionParams;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.Window;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.UiThreadHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class FrameManagerJSObj {

    public static final String JS_NAME = "FrameMgrJSObj";
    private static final String TAG = "FrameManagerJSObj";

    /**
     * The calling frame; its window is fetched fresh in every task rather than stored, so a
     * request is dropped whenever getWindow() returns null at that moment.
     */
    private Frame frame;
    /**
     * Handed to newJavascriptInterface in open so the returned object is built for the calling
     * WebView.
     */
    private LABWebView webView;

    public FrameManagerJSObj(Frame frame, LABWebView webView) {
        this.webView = webView;
        this.frame = frame;
    }

    /**
     * 获取当前frame的id
     * @return 当前frame的id
     */
    @JavascriptInterface
    public String getCurFrameId() {
        return frame.getId();
    }

    /**
     * js调用该方法打开新的frame
     * @param type frame的类型
     * @param id 该frame的唯一id
     * @param name 该frame的name
     * @param url frame的url
     * @param left 单位：webview unit
     * @param top 单位：webview unit
     * @param width 单位：webview unit
     * @param height 单位：webview unit
     * @param right 单位：webview unit
     * @param bottom 单位：webview unit
     * @param cbkId 回调id
     * @param extInfo 扩展信息
     * @param hidden 是否隐藏
     */
    @JavascriptInterface
    public Object open(final String type, final String id, final String name, final String url, final int left, final int top,
                      final int width, final int height, final int right, final int bottom, final String cbkId, final String extInfo, final boolean hidden) {
        L.i(TAG, "open() called with typeName = ", type, ", id = ", id, ", name = ", name, ", uri = ", url, ", left = ", left, ", top = ", top, ", width = ", width, ", height = ", height, ", right = ", right, ", bottom = ", bottom, ", cbkId = ", cbkId, ", extInfo = ", extInfo, ", hidden = ", hidden);

        // The frame is built and opened on the UI thread while this bridge thread waits for it in
        // future.get() below.
        Future<Frame> future = UiThreadHelper.runOnUiThreadFuture(new Callable<Frame>() {
            @Override
            public Frame call() throws Exception {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "open call window == null");
                    // A null result makes future.get() return null, so the newJavascriptInterface
                    // call throws, is caught, and script receives null.
                    return null;
                }

                FrameEntry frameEntry = new FrameEntry(type, id, name, url, extInfo);
                // The six-value form also passes right and bottom, all in webview units; resize
                // uses only four values.
                FramePositionParams framePositionParams = FramePositionParams.fromWebViewUnit(left, top, width, height, right, bottom);
                // 固定定位
                if (frameEntry.extInfo != null && "fixed".equals(frameEntry.extInfo.optString("position", null))) {
                    // Fixed positioning applies when frameEntry.extInfo has position "fixed";
                    // failing that, a frame named "_fixed" is fixed too. For example extInfo
                    // {"position":"fixed"} with name "side" is fixed, and extInfo
                    // {"position":"absolute"} with name "_fixed" is fixed through the name rule
                    // and logs at error level.
                    framePositionParams.position = FramePositionParams.POSITION_FIXED;
                }else if ("_fixed".equals(name)) {
                    framePositionParams.position = FramePositionParams.POSITION_FIXED;
                    L.e(TAG, "open _fixed");
                }
                // Position and hidden are set on the entry before openFrame so the window receives
                // them together with type, id, name, url and extInfo.
                frameEntry.framePositionParams = framePositionParams;
                frameEntry.hidden = hidden;

                return window.openFrame(frame, frameEntry, true);
            }
        });
        Object rt = null;
        try {
            // get() blocks until the UI task finishes; an exception thrown inside call() arrives
            // here wrapped in an ExecutionException and lands in the catch.
            rt = future.get().newJavascriptInterface(webView);
        } catch (Exception e) {
            // Any failure only prints the stack trace; rt stays null and script gets null back.
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * js调用该接口关闭指定id的frame
     * @param id 被关闭的frame对应的id
     */
    @JavascriptInterface
    public void close(final String id) {
        // Returns to script immediately; the close happens later on the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "close window == null");
                    return;
                }
                window.closeFrame(id);
            }
        });
    }

    /**
     * js调用该接口重新为指定的frame设置大小
     * @param type frame的type
     * @param left 单位：webview unit
     * @param top 单位：webview unit
     * @param width 单位：webview unit
     * @param height 单位：webview unit
     */
    @JavascriptInterface
    public void resize(final String type, final int left, final int top, final int width, final int height) {
        L.i(TAG, "resize() called with typeName = ", type, ", left = ", left, ", top = ", top, ", width = ", width, ", height = ", height, "");

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "resize window == null");
                    return;
                }
                // Unlike open, the frame is picked by type, and the four-value conversion carries
                // no right or bottom.
                window.resizeFrame(type, FramePositionParams.fromWebViewUnit(left, top, width, height));
            }
        });
    }

    /**
     * js调用该接口显示指定id的frame
     */
    @JavascriptInterface
    public void show(final String id) {
        L.i(TAG, "show id=", id);

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "show window == null");
                    return;
                }
                // Same post-and-check pattern as close; hide and setFocusFrame differ only in the
                // window call.
                window.showFrame(id);
            }
        });
    }

    /**
     * js调用该接口隐藏指定id的frame
     */
    @JavascriptInterface
    public void hide(final String id) {
        L.i(TAG, "hide id=", id);

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "hide window == null");
                    return;
                }
                window.hideFrame(id);
            }
        });
    }

    /**
     * js调用该接口设置焦点frame
     * @param id 要设置焦点frame的id
     */
    @JavascriptInterface
    public void setFocusFrame(final String id) {
        L.i(TAG, "setFocusFrame id=", id);

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "setFocusFrame window == null");
                    return;
                }
                window.setFocusFrame(id);
            }
        });
    }

    /**
     * javascript调用这个接口安装抽屉
     */
    @JavascriptInterface
    public void installDrawer(final String lType, final String lUri, final float lWidth, final String rType, final String rUri, final float rWidth, final String extInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "installDrawer window == null");
                    return;
                }
                // Left and right drawers are each given by type, uri and width; widths pass
                // through as floats unchanged and extInfo stays a raw string.
                window.installDrawer(lType, lUri, lWidth, rType, rUri, rWidth, extInfo);
            }
        });
    }

    /**
     * javascript调用这个接口卸载抽屉
     */
    @JavascriptInterface
    public void uninstall() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "uninstall window == null");
                    return;
                }
                window.uninstallDrawer();
            }
        });
    }

    /**
     * 向指定的frame执行javascript脚本
     * @param id 目标frame的id
     * @param script 需要执行的脚本
     */
    @JavascriptInterface
    public void evaluateFrameScript(final String id, final String script) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "evaluateFrameScript window == null");
                    return;
                }
                // The script string is forwarded unchanged to the frame chosen by id; nothing
                // comes back to the caller.
                window.evaluateFrameScript(id, script);
            }
        });
    }

    /**
     * 向指定的frame发送动作
     * @param id 指定接收的frame的id
     * @param action 事件的名称
     * @param extInfo 事件具体信息
     */
    @JavascriptInterface
    public void frameExecute(final String id, final String action, final String extInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = frame.getWindow();
                if (null == window) {
                    L.e(TAG, "frameExecute window == null");
                    return;
                }
                // action and extInfo are forwarded as raw strings without parsing here.
                window.frameExecute(id, action, extInfo);
            }
        });
    }
}
