/*
 * Variant of CallbackContext whose results reach JavaScript through
 * NativeToJsCallback.pluginCallback, which also passes the numeric status. It adds a static path
 * for sending a result without a context object.
 */
package com.calbemex.lab.plugin;

import android.webkit.WebView;

/**
 * 本地执行JS回调类
 */
public class PluginCallbackContext extends CallbackContext {

    public PluginCallbackContext(String callbackId, WebView webView) {
        super(callbackId, webView);
    }

    public PluginCallbackContext(String callbackId, WebView webView, int keepCallbackType) {
        super(callbackId, webView, keepCallbackType);
    }

    /**
     * Used when no context exists, such as for an unknown service; it skips the finished
     * bookkeeping and takes the keep flag straight from the result.
     */
    public static void sendPluginResult(WebView webView, String callbackId, PluginResult pluginResult) {
        if (!isInvalidCallbackId(callbackId)) {
            NativeToJsCallback.pluginCallback(webView, pluginResult, callbackId,
                    pluginResult.getKeepCallback());
        }
    }

    @Override
    public void sendResult(PluginResult pluginResult) {
        super.sendResult(pluginResult);
    }

    @Override
    protected void executeResult(WebView webView, PluginResult pluginResult, String callbackId,
                                 boolean keepCallBack) {
        NativeToJsCallback.pluginCallback(webView, pluginResult, callbackId, keepCallBack);
    }
}
