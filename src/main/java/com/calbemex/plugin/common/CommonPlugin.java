/*
 * Handles two actions, each reading its options from the first element of the JSON argument array.
 * "sendSms" opens a messaging screen with a prefilled body, and "openBrowser" opens a URL in
 * whatever app handles it. Both start an activity through runOnUiThread, and the callback gets
 * success on the calling path rather than from the launched activity. Any other action makes
 * execute return false.
 */
package com.calbemex.plugin.common;

import android.content.Intent;
import android.net.Uri;

import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlugin extends LABPlugin {

    private static final String TAG = "CommonPlugin";

    public static PluginEntry createPluginEntry() {
        return new PluginEntry("common", CommonPlugin.class, false);
    }

    @Override
    public boolean execute(String action, JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        boolean pluginExecuted = true;
        // This runs before the action check, so an empty array or a non-object first element
        // throws JSONException even for an unknown action.
        JSONObject options = args.getJSONObject(0);
        if ("sendSms".equals(action)) {
            sendSms(options, callbackContext);
        } else if ("openBrowser".equals(action)) {
            // getString throws when "url" is missing, so the exception reaches the caller and
            // success is never sent.
            String url = options.getString("url");
            openBrowser(url);
            callbackContext.success();
        } else {
            pluginExecuted = false;
        }
        return pluginExecuted;
    }

    private void sendSms(JSONObject options, final PluginCallbackContext callbackContext) throws JSONException {
        // optString gives an empty string when "message" is absent, so the SMS screen then opens
        // with an empty body.
        final String message = options.optString("message");
        callbackContext.success();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", message);
                // The intent carries no data URI, so this MIME type alone decides which messaging
                // app receives it.
                sendIntent.setType("vnd.android-dir/mms-sms");
                activity.startActivity(sendIntent);
            }
        });
    }

    private void openBrowser(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        });
    }
}
