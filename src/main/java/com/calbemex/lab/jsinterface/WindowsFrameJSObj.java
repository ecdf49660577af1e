package com.calbemex.lab.jsinterface;

import android.webkit.JavascriptInterface;

import com.calbemex.lab.LABWebView;
import com.calbemex.lab.frame.WindowsFrame;

/**
 * Bridge for a WindowsFrame that exposes its nested window manager to the same WebView.
 */
public class WindowsFrameJSObj {
    private WindowsFrame windowsFrame;
    private LABWebView webView;
    private WindowManagerJSObj windowManagerJSObj;

    public WindowsFrameJSObj(WindowsFrame windowsFrame, LABWebView webView) {
        this.windowsFrame = windowsFrame;
        this.webView = webView;
        // Created once so every getWindowManagerJSObj call hands script the same instance; null
        // while the frame is not attached yet (open attaches it in a post), then made on first use.
        this.windowManagerJSObj = windowsFrame.newWindowManagerJSObj(webView);
    }

    /**
     * 获取关联的window manager js obj
     * @return windowsframe关联的window manager js obj
     */
    @JavascriptInterface
    public WindowManagerJSObj getWindowManagerJSObj() {
        if (windowManagerJSObj == null) {
            windowManagerJSObj = windowsFrame.newWindowManagerJSObj(webView);
        }
        return windowManagerJSObj;
    }
}
