/*
 * Turns a PluginResult into a javascript: URL and loads it in the WebView. The URL runs a function
 * on the page's $.lab object with the quoted callback id, a success flag, the message and the keep
 * flag. callback targets callbackFromNative and counts only OK as success. pluginCallback targets
 * pluginCallbackFromNative, counts OK and NO_RESULT as success, and also passes the numeric
 * status. Both post their work with UiThreadHelper.runOnUiThread, and the URL is built inside that
 * runnable from one shared static StringBuilder that each build clears first.
 */
package com.calbemex.lab.plugin;

import android.webkit.WebView;

import com.calbemex.lab.util.UiThreadHelper;

import org.json.JSONObject;

/**
 * 本地执行JS回调类
 */
public class NativeToJsCallback {

    /**
     * JavaScript语句构建器
     */
    private static StringBuilder jsBuilder = new StringBuilder(128);

    public static void callback(final WebView webView, final PluginResult pluginResult,
                                final String callbackId, final boolean keepCallBack) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(buildJs(pluginResult, callbackId, keepCallBack));
            }
        });
    }

    public static void pluginCallback(final WebView webView, final PluginResult pluginResult,
                                      final String callbackId, final boolean keepCallBack) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(buildPluginJs(pluginResult, callbackId, keepCallBack));
            }
        });
    }

    private static String buildJs(PluginResult pluginResult, String callbackId,
                                  boolean keepCallBack) {
        jsBuilder.setLength(0);
        // Unlike the id, the message is inserted without quoting, so whatever getMessage returns
        // becomes JavaScript source in the call.
        jsBuilder.append("javascript:$.lab.callbackFromNative(").append(quoteString(callbackId)).append(",")
                .append(pluginResult.getStatus() == PluginResult.Status.OK.ordinal())
                .append(",").append(pluginResult.getMessage()).append(",")
                .append(keepCallBack).append(");");
        return jsBuilder.toString();
    }

    private static String buildPluginJs(PluginResult pluginResult, String callbackId,
                                        boolean keepCallBack) {
        jsBuilder.setLength(0);
        int status = pluginResult.getStatus();
        // Example: status NO_RESULT gives success true here, while buildJs would pass false for
        // the same result.
        boolean success = (status == PluginResult.Status.OK.ordinal()
                || status == PluginResult.Status.NO_RESULT.ordinal());
        jsBuilder.append("javascript:$.lab.pluginCallbackFromNative(")
                .append(quoteString(callbackId)).append(",")
                .append(success).append(",")
                .append(status).append(",")
                .append(pluginResult.getMessage()).append(",")
                .append(keepCallBack).append(");");
        return jsBuilder.toString();
    }

    private static String quoteString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
}
