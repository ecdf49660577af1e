package com.calbemex.library.baidulocation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 调起已安装的地图应用导航
 */
public class MapUriApiUtils {

    /**
     * Starts turn-by-turn navigation to the point when an app offers it, else shows the point in
     * any map app (geo: URI).
     *
     * @return false when no installed app handles either
     */
    public static boolean openNavigation(Activity activity, double lon, double lat) {
        // Tried in this order: navigation, then a plain geo view. Both put latitude first,
        // although the parameters take longitude first.
        String[] uris = {
                "google.navigation:q=" + lat + "," + lon,
                "geo:" + lat + "," + lon + "?q=" + lat + "," + lon
        };
        for (String uri : uris) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
