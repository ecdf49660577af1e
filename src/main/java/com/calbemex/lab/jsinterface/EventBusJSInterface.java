/*
 * Exposes event-bus operations to page script: subscribe, unsubscribe and post go to the owning
 * WebViewFrame, while removing a sticky event goes straight to the shared LABEventBus. Nothing is
 * moved to the UI thread; each call runs on the WebView bridge thread.
 */
package com.calbemex.lab.jsinterface;

import android.webkit.JavascriptInterface;

import com.calbemex.lab.eventbus.LABEventBus;
import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.util.L;

public class EventBusJSInterface {
    public static final String JS_NAME = "__EventBus";

    private WebViewFrame webViewFrame;

    public EventBusJSInterface(WebViewFrame webViewFrame) {
        this.webViewFrame = webViewFrame;
    }

    @JavascriptInterface
    public void subscribe(String eventType, boolean isSticky) {
        webViewFrame.webViewSubscribe(eventType, isSticky);
    }

    @JavascriptInterface
    public void unsubscribe(String eventType) {
        webViewFrame.webViewUnsubscribe(eventType);
    }

    @JavascriptInterface
    public void post(String eventType, String args) {
        webViewFrame.webViewPost(eventType, args);
    }

    /**
     * 移除指定类型的粘性事件
     * @param eventType 事件类型
     */
    @JavascriptInterface
    public void removeStickyEvent(String eventType) {
        L.i(JS_NAME, "removeStickyEvent eventType=", eventType);
        // Unlike the other three methods this skips webViewFrame, so it acts on the bus singleton
        // directly.
        LABEventBus.getInstance().removeStickyEvent(eventType);
    }
}
