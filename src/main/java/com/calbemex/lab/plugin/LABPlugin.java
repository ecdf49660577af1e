package com.calbemex.lab.plugin;

import android.content.Context;
import android.content.Intent;

import com.calbemex.lab.ActivityResultCallback;
import com.calbemex.lab.LABActivity;
import com.calbemex.lab.util.UiThreadHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin服务的基类
 *
 * @see PluginEntry
 */
public abstract class LABPlugin implements ActivityResultCallback {
    protected PluginEntry pluginEntry;
    protected Context context;
    protected LABActivity activity;

    private String serviceName;

    /**
     * called when plugin created.
     */
    public final void privateInitialize(final PluginEntry pluginEntry, LABActivity activity) {
        // Plugins get the application context as context, so holding it does not keep the activity
        // alive; activity is kept separately for UI work.
        this.pluginEntry = pluginEntry;
        this.serviceName = pluginEntry.service;
        this.context = activity.getApplication();
        this.activity = activity;
        // Fields are set before initialize(), so subclasses can use pluginEntry, context and
        // activity there.
        initialize();
    }

    /**
     * called when created by activity. subclasses should override.
     */
    protected void initialize() {

    }

    /**
     * Returns false to report the result as not handled; plugins that start activities override
     * this.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    /**
     * called when activity destroyed. implementations should release resource here.
     */
    public void onDestroy() {
        // nothing to be done here.
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * 执行本地操作.
     *
     * @param action 本地方法名
     * @param rawArgs 参数列表
     * @param callbackContext 回调JS接口类
     * @return 是否是一个合理的结果; 如果结果是false,下一个 PluginResult.Status.INVALID_ACTION就会被调用.
     */
    public boolean execute(String action, String rawArgs, PluginCallbackContext callbackContext) throws JSONException {
        // rawArgs must be a JSON array text; malformed input throws JSONException, which the
        // manager reports to JS as JSON_EXCEPTION.
        JSONArray args = new JSONArray(rawArgs);
        return execute(action, args, callbackContext);
    }

    /**
     * 执行本地操作.
     *
     * @param action 本地方法名
     * @param args 参数列表
     * @param callbackContext 回调JS接口类
     * @return 是否是一个合理的结果; 如果结果是false,下一个 PluginResult.Status.INVALID_ACTION就会被调用.
     */
    public boolean execute(String action, JSONArray args, PluginCallbackContext callbackContext) throws JSONException {
        // Default reports every action as unknown, which makes the manager send INVALID_ACTION.
        return false;
    }

    static protected void runOnUiThread(Runnable runnable) {
        UiThreadHelper.runOnUiThread(runnable);
    }
}
