package com.calbemex.lab.jsinterface;

import android.graphics.Color;
import android.webkit.JavascriptInterface;

import com.calbemex.lab.LABWebView;
import com.calbemex.lab.PtrManager;
import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.util.ColorUtils;
import com.calbemex.lab.util.UiThreadHelper;

/**
 * frame web api
 */
public class WebViewFrameJSObj {

    /**
     * Per-frame bridge exposed as __Frame, controlling the WebViewFrame that hosts the calling
     * page.
     */
    public static final String JS_NAME = "__Frame";

    private WebViewFrame webViewFrame;
    private LABWebView webView;

    public WebViewFrameJSObj(WebViewFrame webViewFrame, LABWebView webView) {
        this.webViewFrame = webViewFrame;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getFrameId() {
        return webViewFrame.getId();
    }

    /**
     * reload webView
     */
    @JavascriptInterface
    public void reload() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewFrame.reload();
            }
        });
    }

    /**
     * history back
     */
    @JavascriptInterface
    public void historyBack() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Web history is consumed first; only when the page cannot go back is the whole
                // window popped from its window manager, and nothing happens if the frame has no
                // window.
                if (webViewFrame.canGoBack())
                    webViewFrame.goBack();
                else if (webViewFrame.getWindow() != null)
                    webViewFrame.getWindow().getWindowManager().pop();
            }
        });
    }

    /**
     * install PullToRefresh
     * @param topType top pull to refresh type
     * @param bottomType bottom pull to refresh type
     * @param distance pull to refresh distance
     */
    @JavascriptInterface
    public void installPtr(final int topType, final int bottomType, final int distance) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewFrame.installPtr(topType, bottomType, distance);
            }
        });
    }

    /**
     * is PullToRefresh installed
     * @return is PullToRefresh installed
     */
    @JavascriptInterface
    public boolean isPtrInstalled() {
        // Read on the bridge thread without posting, so it may not reflect an installPtr call
        // still queued on the UI thread.
        return webViewFrame.isPtrInstalled();
    }

    /**
     * pull to refresh complete
     * @param direction pull to refresh direction
     */
    @JavascriptInterface
    public void ptrRefreshComplete(final String direction) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null when pull-to-refresh was never installed, in which case the call is
                // ignored.
                PtrManager ptrManager = webViewFrame.getPtrManager();
                if (ptrManager != null)
                    ptrManager.refreshComplete(direction);
            }
        });
    }

    /**
     * pull to refresh auto refresh
     * @param direction pull to refresh direction
     */
    @JavascriptInterface
    public void ptrAutoRefresh(final String direction) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PtrManager ptrManager = webViewFrame.getPtrManager();
                if (ptrManager != null)
                    ptrManager.autoRefresh(direction);
            }
        });
    }

    /**
     * show loading
     */
    @JavascriptInterface
    public void showLoading() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-argument form shows the frame's own loading.
                webViewFrame.showLoading(null, WebViewFrame.LOADING_TYPE_FRAME);
            }
        });
    }

    /**
     * hide Loading
     */
    @JavascriptInterface
    public void hideLoading() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same type as the no-argument showLoading, so the pair shows and hides the same
                // loading type.
                webViewFrame.hideLoading(WebViewFrame.LOADING_TYPE_FRAME);
            }
        });
    }

    /**
     * show loading
     * @param msg loading message
     * @param type loading type
     */
    @JavascriptInterface
    public void showLoading(final String msg, final int type) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewFrame.showLoading(msg, type);
            }
        });
    }

    /**
     * hide loading
     * @param type loading type
     */
    @JavascriptInterface
    public void hideLoading(final int type) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewFrame.hideLoading(type);
            }
        });
    }

    /**
     * set back event enabled
     * @param enabled enabled
     */
    @JavascriptInterface
    public void setBackEventAbleEnabled(boolean enabled) {
        // Called directly on the bridge thread, unlike the other setters.
        webViewFrame.setBackEventAbleEnabled(enabled);
    }

    /**
     * setBackgroundColor
     * @param color color string
     */
    @JavascriptInterface
    public void setBackgroundColor(final String color) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unparsable color string falls back to transparent instead of failing.
                webViewFrame.getWebView().setBackgroundColor(ColorUtils.parseColor(color, Color.TRANSPARENT));
            }
        });
    }
}
