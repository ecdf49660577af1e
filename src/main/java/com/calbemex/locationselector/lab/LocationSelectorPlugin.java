/*
 * Opens a location picker window and reports the chosen place back to the plugin caller. execute
 * does not read its action or arguments: it schedules work on the UI thread, builds a
 * LocationSelectorWindow with a listener, and pushes it onto the activity's window manager. A
 * selection resolves the callback with the place's name, address, longitude and latitude. A cancel
 * resolves it with an error message.
 */
package com.calbemex.locationselector.lab;

import com.baidu.mapapi.search.core.PoiInfo;
import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;
import com.calbemex.locationselector.OnLocationSelectListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSelectorPlugin extends LABPlugin {
    private final static String TAG = "LocationSelectorPlugin";

    public static PluginEntry createPluginEntry() {
        // Callers reach this plugin by the name locationSelector.
        return new PluginEntry("locationSelector",
                LocationSelectorPlugin.class, false);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        // Creating and pushing a window touches views, so it must run on the UI thread rather than
        // the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationSelectorWindow locationSelectorWindow = LocationSelectorWindow.newInstance(activity.getLABWindowManager(), new OnLocationSelectListener() {
                    @Override
                    public void onLocationSelect(PoiInfo poiInfo) {
                        JSONObject jsonObject = new JSONObject();
                        // If a put throws, the object still goes to success below, holding only
                        // the fields set before the failure.
                        try {
                            jsonObject.put("name", poiInfo.name);
                            jsonObject.put("address", poiInfo.address);
                            jsonObject.put("longitude", poiInfo.location.longitude);
                            jsonObject.put("latitude", poiInfo.location.latitude);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContext.success(jsonObject);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel takes the error path, so callers cannot mistake it for a
                        // selection with empty data.
                        callbackContext.error("取消选择");
                    }
                });

                activity.getLABWindowManager().push(locationSelectorWindow);
            }
        });
        // True only means the action was accepted; the outcome arrives later through
        // callbackContext, after the user acts.
        return true;
    }
}
