/*
 * Serves location and navigation requests for a plugin host using the Baidu location SDK. execute
 * handles two cases: "navi" reads a destination from the first argument and opens an external
 * navigation app, and any other action returns the device location. Both cases run on the UI
 * thread while execute returns true at once, so results arrive later through the callback context.
 * Location requests use a recent cached fix when one exists and otherwise request a new one.
 * callbackLocation converts the coordinates to GCJ-02 and reports them with place names.
 */
package com.calbemex.library.baidulocation;

import com.baidu.location.BDLocation;
import com.calbemex.lab.Config;
import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.T;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocationPlugin extends LABPlugin {
    private static final String TAG = "BaiduLocationPlugin";

    public static PluginEntry createPluginEntry(){
        return new PluginEntry("location", BaiduLocationPlugin.class, false);
    }
    @Override
    public boolean execute(final String action, final JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        // Only "navi" is matched exactly, so every other action, including null, takes the
        // location branch.
        if ("navi".equals(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing first element or a missing destLongitude/destLatitude key
                        // throws JSONException, which is caught below and reported through error.
                        JSONObject jsonObject = args.getJSONObject(0);
                        final double lon = jsonObject.getDouble("destLongitude");
                        final double lat = jsonObject.getDouble("destLatitude");
                        if (!MapUriApiUtils.openNavigation(activity, lon, lat)) {
                            T.showShort("未安装导航程序");
                        }
                        // Success is reported even when no navigation app opens; the toast tells
                        // the user.
                        callbackContext.success();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("参数错误");
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationClientManager manager = LocationClientManager.getInstance();
                    // The value 30 is passed as the freshness limit, and null means no cached fix
                    // passed that check, so a new request is needed.
                    BDLocation lastKnownLocation = manager.getValidLastKnownLocation(30);
                    if (lastKnownLocation != null) {
                        L.i(TAG, "execute getValidLastKnownLocation != null");
                        callbackLocation(callbackContext, lastKnownLocation);
                        // Answer with the cached location, then refresh it in the background
                        manager.getLocationClient().requestLocation();
                    } else {
                        LocationClientManager.getInstance().requestLocation(new LocationClientManager.LocationCallback() {
                            @Override
                            public void onReceiveLocation(BDLocation bdLocation,boolean isTimeout) {
                                if (Config.DEBUG) {
                                    L.i(TAG, "onReceiveLocation bdLocation=", LocationClientManager.bdLocationToString(bdLocation), " isTimeout=", isTimeout);
                                }
                                if(LocationClientManager.isValidLocation(bdLocation)) {
                                    callbackLocation(callbackContext, bdLocation);
                                } else {
                                    // Failures are reported through success with status "1"
                                    // instead of error, and the message tells a timeout apart from
                                    // other failures.
                                    callbackContext.success("1",isTimeout?"定位超时":"定位失败",null);
                                }
                            }
                        });
                    }
                }
            });
        }
        return true;
    }
    private static void callbackLocation(PluginCallbackContext callbackContext, BDLocation bdLocation) {
        JSONObject data = new JSONObject();
        // The result is ordered [latitude, longitude], which is why index 1 becomes longitude and
        // index 0 becomes latitude.
        double[] latlon = LocationClientManager.bd09ToGcj02(bdLocation.getLatitude(), bdLocation.getLongitude());
        try {
            data.put("longitude", latlon[1]);
            data.put("latitude", latlon[0]);
            data.put("city", bdLocation.getCity());
            data.put("cityCode", bdLocation.getCityCode());
            data.put("province", bdLocation.getProvince());
            callbackContext.success("0",null,data);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put is also reported through success with status "1", the same channel as
            // other location failures.
            callbackContext.success("1","未知错误",null);
        }
    }
}
