/*
 * Shows a yes/no dialog built from a custom layout and answers the callback with true or false.
 * execute handles only "confirm". confirm reads the message and button labels from the first
 * argument object on the calling thread, then builds and shows the dialog on the UI thread. The
 * positive button answers true. The negative button, and a back-key cancel when allowed, answer
 * false. If the activity is gone by the time the runnable runs, no dialog is shown and the
 * callback is never answered.
 */
package com.calbemex.plugin.common;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;
import com.calbemex.lab.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPlugin extends LABPlugin {

    private static final String TAG = "DialogPlugin";

    public static PluginEntry createPluginEntry() {
        return new PluginEntry("dialog", DialogPlugin.class, false);
    }

    @Override
    public boolean execute(String action, JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        // Unknown actions return false, but the getJSONObject(0) below still runs first and can
        // throw on empty arguments.
        boolean pluginExecuted = false;
        JSONObject option = args.getJSONObject(0);
        if ("confirm".equals(action)) {
            confirm(option, callbackContext);
            pluginExecuted = true;
        }
        return pluginExecuted;
    }

    private void confirm(JSONObject option, final PluginCallbackContext callbackContext) throws JSONException {
        // "msg" is required, so getString throws before anything is posted to the UI thread.
        final String msg = option.getString("msg");
        // The button labels fall back to fixed defaults when the keys are absent.
        final String positiveText = option.optString("positiveText", "确定");
        final String negativeText = option.optString("negativeText", "取消");
        // Defaults to false, so the back key cannot dismiss the dialog and the cancel listener
        // below never fires unless the caller opts in.
        final boolean cancelable = option.optBoolean("cancelable", false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the runnable because the activity can be destroyed between
                // posting and running.
                if (activity.isActivityDestroyed()) {
                    L.e(TAG, "confirm isActivityDestroyed");
                    return;
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                TextView msgView = (TextView) view.findViewById(R.id.message);
                msgView.setText(msg);
                final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(cancelable)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callbackContext.success(false);
                            }
                        }).create();
                // Outside touches are blocked even when cancelable is true, so only the back key
                // can cancel.
                dialog.setCanceledOnTouchOutside(false);
                TextView positiveBtn = (TextView) view.findViewById(R.id.positive_btn);
                positiveBtn.setText(positiveText);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Answer first, then dismiss. dismiss() does not call the
                        // OnCancelListener, so each button press sends exactly one answer.
                        callbackContext.success(true);
                        dialog.dismiss();
                    }
                });
                TextView negativeBtn = (TextView) view.findViewById(R.id.negative_btn);
                negativeBtn.setText(negativeText);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackContext.success(false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
