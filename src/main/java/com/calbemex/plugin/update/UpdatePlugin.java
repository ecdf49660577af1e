/*
 * Runs an update check for the "app-update" plugin and answers the callback once with the result.
 * Every action is treated the same way and execute always returns true. The agent is reset to
 * defaults, allowed to check off Wi-Fi, and started; a listener then turns the returned status
 * into a callback result, and in two cases a toast, before resetting the agent again.
 */
package com.calbemex.plugin.update;

import android.widget.Toast;

import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;

/**
 * 检测是否有版本更新
 *
 */
public class UpdatePlugin extends LABPlugin {
    /**
     * The same entry object is returned for every registration call.
     */
    private static final PluginEntry ENTRY = new PluginEntry("app-update", UpdatePlugin.class, false);

    public static PluginEntry createPluginEntry() {
        return ENTRY;
    }

    @Override
    public boolean execute(String action, String rawArgs, final PluginCallbackContext callbackContext) throws JSONException {
        // The callback ends with the first result it sends: one answer per check, delivered
        // after execute returns.
        callbackContext.setKeepCallbackType(PluginCallbackContext.KEEP_TYPE_FALSE);
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.forceUpdate(activity);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse updateResponse) {
                // Status 0 sends success "检测到更新" with no toast; 1 shows a toast and sends success
                // "没有更新"; any other value shows a toast and sends an error.
                switch (status) {
                    case 0:
                        callbackContext.success("检测到更新");
                        break;
                    case 1:
                        Toast.makeText(activity, "当前为最新版", Toast.LENGTH_SHORT).show();
                        callbackContext.success("没有更新");
                        break;
                    default:
                        Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
                        callbackContext.error("检查更新失败");
                        break;
                }
                // Puts the agent back to its default settings once a result has been delivered.
                UmengUpdateAgent.setDefault();
            }
        });
        return true;
    }
}
