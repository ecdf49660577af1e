/*
 * Gives page script app-wide services backed by the hosting LABActivity: toasts, a loading
 * indicator, plugin calls, restarts, version and network queries, logout and keyboard closing.
 * Anything that touches views or the activity lifecycle is posted to the UI thread and returns at
 * once. clientType, the two queries, execPlugin and logout run directly on the WebView bridge
 * thread.
 */
package com.calbemex.lab.jsinterface;

import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbemex.lab.LABActivity;
import com.calbemex.lab.R;
import com.calbemex.lab.util.AppUtils;
import com.calbemex.lab.util.KeyBoardUtils;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.NetUtils;
import com.calbemex.lab.util.UiThreadHelper;
import com.calbemex.lab.util.UserManager;

/**
 * global js api
 */
public class GlobalJSObj {
    public static final String JS_NAME = "GlobalJSObj";
    private static final String TAG = "GlobalJSObj";

    /**
     * Source of context for toasts, inflation, version and network lookups, and target of loading,
     * plugin and restart calls.
     */
    private LABActivity activity;
    /**
     * Passed to activity.execPlugin so the plugin call is tied to the WebView that made it.
     */
    private WebView webView;

    public GlobalJSObj(LABActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 获取客户端类型
     * @return 客户端类型
     */
    @JavascriptInterface
    public String clientType() {
        return "android";
    }

    /**
     * js显示toast
     * @param msg 要显示的信息
     * @param duration toast显示时长
     */
    @JavascriptInterface
    public void toast(final String msg, final int duration) {
        // Values of 0 or less become 0, which is Toast.LENGTH_SHORT; 1 is Toast.LENGTH_LONG and
        // passes unchanged. For example -2 or 0 gives a short toast.
        final int realDuration = (duration > 0 ? duration : 0);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg,realDuration).show();
            }
        });
    }

    /**
     * js显示toast
     * @param msg  要显示的信息
     * @param duration toast显示时长
     * @param large 是否使用自定义布局显示
     */
    @JavascriptInterface
    public void toast(final String msg, int duration, boolean large) {
        // The small form reuses the two-argument toast, which applies the same clamp.
        if (!large) {
            toast(msg, duration);
        } else {
            final int realDuration = (duration > 0 ? duration : 0);
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // toast_self is inflated with no parent and its R.id.message TextView gets the
                    // text; the layout then becomes the toast's view through setView.
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.toast_self, null);
                    TextView message = (TextView) layout.findViewById(R.id.message);
                    message.setText(msg);
                    Toast toast = new Toast(activity);
                    toast.setDuration(realDuration);
                    toast.setView(layout);
                    toast.show();
                }
            });
        }
    }

    /**
     * js显示loading
     * @param msg loading要显示的信息
     */
    @JavascriptInterface
    public void showLoading(final String msg) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showLoading(msg);
            }
        });
    }

    /**
     * js隐藏loading
     */
    @JavascriptInterface
    public void hideLoading() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
            }
        });
    }

    /**
     * javascript调用native api
     * @param service 插件的service name
     * @param action 插件的service name的某个动作
     * @param callbackId  js端回调的id
     * @param args  参数
     */
    @JavascriptInterface
    public void execPlugin(String service, String action, String callbackId, String args) {
        L.i(TAG, "execPlugin() called with service = ", service, ", action = ", action, ", callbackId = ", callbackId, ", rawArgs = ", args);

        // Not posted to the UI thread; the activity receives this object's webView with callbackId
        // and the raw args string.
        activity.execPlugin(webView, service, action, callbackId, args);
    }

    /**
     * js调用该接口重新创建WindowManager
     */
    @JavascriptInterface
    public void restartWindowManager() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.restartWindowManager();
            }
        });
    }

    /**
     * js调用该接口重新创建Activity
     */
    @JavascriptInterface
    public void restartApp() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // recreate rebuilds the Activity, so afterwards this object's activity field still
                // refers to the old instance.
                activity.recreate();
            }
        });
    }

    /**
     * js获取app的版本名
     * @return appVersionName
     */
    @JavascriptInterface
    public String getVersionName() {
        // Runs on the bridge thread and returns the value to script synchronously.
        return AppUtils.getVersionName(activity);
    }

    /**
     * js调用该接口判断是否有网络可以连接
     * @return true or false
     */
    @JavascriptInterface
    public boolean isNetworkConnected() {
        return NetUtils.isConnected(activity);
    }

    /**
     * js调用该接口 进行退出登录
     */
    @JavascriptInterface
    public void logout() {
        // Called on the bridge thread with no UI hop, unlike closeKeyboard below.
        UserManager.logout();
    }

    @JavascriptInterface
    public void closeKeyboard() {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtils.closeKeyboard(activity);
            }
        });
    }
}
