package com.calbemex.lab.jsinterface;

import android.webkit.JavascriptInterface;

import com.calbemex.lab.LABWebView;
import com.calbemex.lab.WindowManager;
import com.calbemex.lab.util.UiThreadHelper;

/**
 * Bridge for one WindowManager's window stack; all stack changes are posted to the UI thread and
 * nothing is returned to script.
 */
public class WindowManagerJSObj {
    public static final String JS_NAME = "WindowMgrJSObj";

    private WindowManager windowManager;
    private LABWebView webView;

    public WindowManagerJSObj(WindowManager windowManager, LABWebView webView) {
        this.webView = webView;
        this.windowManager = windowManager;
    }

    /**
     * 将指定类型的windowsframe放入栈中
     * @param type 待打开的windows frame类型
     * @param id 该windows frame的id
     * @param name windows frame的name
     * @param url windows frame的url
     * @param extInfo 扩展信息
     */
    @JavascriptInterface
    public void push(final String type, final String id, final String name, final String url, final String extInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens a new window on top of the stack; replace differs by swapping out the
                // current top instead.
                windowManager.push(type, id, name, url, extInfo);
            }
        });
    }

    /**
     * 指定类型的windows frame将替换栈顶的windows frame
     * @param type 待打开的windows frame类型
     * @param id 该windows frame的id
     * @param name windows frame的name
     * @param url windows frame的url
     * @param extInfo 扩展信息
     */
    @JavascriptInterface
    public void replace(final String type,final String id, final String name, final String url, final String extInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowManager.replace(type, id, name, url, extInfo);
            }
        });

    }

    /**
     * 将当前正在浏览的window弹出
     */
    @JavascriptInterface
    public void pop() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowManager.pop();
            }
        });
    }

    /**
     * 将当前的window从栈顶弹出，直到下次打开栈顶的windows frame的id是指定的id
     * @param id 指定的windows frame的id
     * @param include 指定的windows frame是否在弹出之列
     */
    @JavascriptInterface
    public void pop(final String id, final boolean include) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pops until the window with this id is on top; include also pops that window
                // itself.
                windowManager.pop(id, include);
            }
        });
    }

    /**
     * 所有窗口都出栈
     */
    @JavascriptInterface
    public void popAll() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowManager.popAll();
            }
        });
    }

    /**
     * 从栈顶的窗口开始弹出栈，弹出index会包括include决定
     * @param index 指定的index
     * @param include 指定的windows frame是否在弹出之列
     */
    @JavascriptInterface
    public void popByIndex(final int index, final boolean include) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Index handling and the meaning of include are defined by
                // WindowManager.popByIndex.
                windowManager.popByIndex(index, include);
            }
        });
    }

    /**
     * 从栈顶的窗口开始弹出指定数量的窗口
     * @param count 弹出窗口数量
     */
    @JavascriptInterface
    public void popByCount(final int count) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowManager.popByCount(count);
            }
        });
    }

    /**
     * 打开隐藏的window
     * @param type 打开的类型
     * @param id id
     * @param name 名称
     * @param uri  路径
     * @param extInfo 扩展信息
     */
    @JavascriptInterface
    public void openHideWindow(final String type, final String id, final String name, final String uri, final String extInfo) {
        // Posted through the manager's activity rather than UiThreadHelper; both end up on the
        // main thread.
        windowManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowManager.openHideWindow(type, id, name, uri, extInfo);
            }
        });
    }

    /**
     * 显示隐藏的window
     * @param id 打开的id
     */
    @JavascriptInterface
    public void show(final String id) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowManager.show(id);
            }
        });
    }

    /**
     * 隐藏指定的window
     * @param id 隐藏窗口的id
     */
    @JavascriptInterface
    public void hide(final String id) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                windowManager.hide(id);
            }
        });
    }

    /**
     * 获取父窗口的windowmanager的WindowManagerJSObj实例
     * @return 父窗口的windowmanager的WindowManagerJSObj实例
     */
    @JavascriptInterface
    public WindowManagerJSObj getParentWindowManagerJSObj() {
        // Null at the root manager; otherwise a fresh parent bridge is created on every call,
        // bound to this same WebView.
        return windowManager.getParentWindowManager() == null ? null : windowManager.getParentWindowManager().newWindowManagerJSObj(webView);
    }


}
