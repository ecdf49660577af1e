/*
 * Delivers a native result back to a JavaScript callback in a WebView, at most once unless the
 * callback is kept. Each success or error overload wraps its value in a PluginResult with status
 * OK or ERROR and passes it to sendResult. Under the object's lock, sendResult decides whether
 * this result finishes the callback, then hands the WebView, result, id and keep flag to
 * executeResult. The keep rule comes from keepCallbackType: by default the result's own keep flag
 * decides, while the other two types force finishing or keeping. Once finished, later results are
 * dropped with a warning.
 */
package com.calbemex.lab.plugin;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.calbemex.lab.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地执行JS回调类
 */
public class CallbackContext {

    // 由返回结果决定是否保留Callback, 这是默认值
    public static final int KEEP_TYPE_BY_RESULT = 0;
    // 强制不保留Callback
    public static final int KEEP_TYPE_FALSE = 1;
    // 强制保留Callback
    public static final int KEEP_TYPE_TRUE = 2;

    private static final String TAG = "CallbackContext";

    private int keepCallbackType;
    /**
     * Stays null when the constructor gets an invalid id; sendResult then stops before touching
     * webViewRef, which is also left null in that case.
     */
    private String callbackId;
    private boolean finished;
    /**
     * Held weakly so this context does not keep the WebView reachable; if the view has been
     * collected, sendResult logs and sends nothing.
     */
    private WeakReference<WebView> webViewRef;
    
    public CallbackContext(String callbackId, WebView webView) {
        this(callbackId, webView, KEEP_TYPE_BY_RESULT);
    }

    public CallbackContext(String callbackId, WebView webView, int keepCallbackType) {
        if (webView == null) {
            throw new NullPointerException("webView == null");
        }
        // Checked before the id, so an out-of-range type throws even when the id is invalid.
        setKeepCallbackType(keepCallbackType);
        if (isInvalidCallbackId(callbackId)) {
            L.i(TAG, "CallbackContext isInvalidCallbackId(callbackId)");
            return;
        }

        this.callbackId = callbackId;
        this.webViewRef = new WeakReference<>(webView);
    }

    /**
     * Empty, null and the literal text NULL all count as having no callback.
     */
    public static boolean isInvalidCallbackId(String callbackId) {
        return TextUtils.isEmpty(callbackId) || "NULL".equals(callbackId);
    }

    public boolean isFinished() {
        return finished;
    }

    public String getCallbackId() {
        return callbackId;
    }

    protected void sendResult(PluginResult pluginResult) {
        L.i(TAG, "sendResult pluginResult=", pluginResult);
        boolean keepCallBack = true;
        synchronized (this) {
            if (finished) {
                Log.w(TAG, "Attempted to send a second callback for ID: " + callbackId
                        + "\nResult was: " + pluginResult.getMessage());
                return;
            } else {
                // Example: with the default type and a result whose getKeepCallback is true,
                // finished stays false and keepCallBack is true. KEEP_TYPE_TRUE never finishes, so
                // the callback can fire repeatedly. KEEP_TYPE_FALSE finishes on the first result.
                if (keepCallbackType == KEEP_TYPE_BY_RESULT) {
                    finished = !pluginResult.getKeepCallback();
                } else {
                    finished = (keepCallbackType == KEEP_TYPE_FALSE);
                }
                keepCallBack = !finished;
            }
        }
        // Reached only after finished is updated, so a context with an invalid id still becomes
        // finished, and later results just log the warning.
        if (callbackId == null) {
            L.i(TAG, "sendResult callbackId == null");
            return;
        }
        WebView webView = webViewRef.get();
        if (webView == null) {
            L.w(TAG, "sendResult webViewRef.get() == null");
            return;
        }
        executeResult(webView, pluginResult, callbackId, keepCallBack);
    }

    /**
     * Subclasses override this to choose the JavaScript entry point; PluginCallbackContext routes
     * to pluginCallback instead.
     */
    protected void executeResult(WebView webView, PluginResult pluginResult, String callbackId,
                                 boolean keepCallBack) {
        NativeToJsCallback.callback(webView, pluginResult, callbackId, keepCallBack);
    }

    public void success(JSONObject message) {
        sendResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(boolean message) {
        sendResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success() {
        sendResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String code, String msg, Object data) {
        sendResult(new PluginResult(PluginResult.Status.OK, code, msg, data));
    }

    public void error(JSONObject message) {
        sendResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(String message) {
        sendResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(int message) {
        sendResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public int getKeepCallbackType() {
        return keepCallbackType;
    }

    public void setKeepCallbackType(int keepCallbackType) {
        // Only 0, 1 and 2, the three KEEP_TYPE constants, are accepted.
        if (keepCallbackType < KEEP_TYPE_BY_RESULT || keepCallbackType > KEEP_TYPE_TRUE) {
            throw new IllegalArgumentException("keepCallbackType < KEEP_TYPE_BY_RESULT " +
                    "|| keepCallbackType > KEEP_TYPE_TRUE");
        }
        this.keepCallbackType = keepCallbackType;
    }
}
