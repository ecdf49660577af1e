/*
 * Helpers for the location selector: resolving the theme's up-arrow drawable for the toolbar, and
 * filtering Baidu fixes. isValidLocation accepts only four fix types. getValidLastKnownLocation
 * adds an age limit on top of it, using the fix's timestamp as parsed by getLocationTime.
 */
package com.calbemex.locationselector;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {
    public static Drawable getThemeUpIndicator(Activity activity) {
        Drawable result = null;
        // From JELLY_BEAN_MR2 the drawable comes from the action bar's themed context under
        // actionBarStyle; from HONEYCOMB it is read from the activity theme; earlier versions get
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            TypedArray a = getActionBarThemedContext(activity)
                    .obtainStyledAttributes(null,
                            new int[]{android.R.attr.homeAsUpIndicator},
                            android.R.attr.actionBarStyle, 0);
            result = a.getDrawable(0);
            a.recycle();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final int[] THEME_ATTRS = new int[]{android.R.attr.homeAsUpIndicator};
            TypedArray a = activity.obtainStyledAttributes(THEME_ATTRS);
            result = a.getDrawable(0);
            a.recycle();
        }
        return result;
    }

    private static Context getActionBarThemedContext(Activity activity) {
        Context context = activity;
        // Without an action bar the activity's own theme is used.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            context = actionBar.getThemedContext();
        }
        return context;
    }

    public static BDLocation getValidLastKnownLocation(LocationClient locClient, int validTime) {
        BDLocation location = locClient.getLastKnownLocation();
        boolean isValid = Utils.isValidLocation(location);
        // validTime is in seconds: with 20 the cutoff is 20000 ms, so a fix stamped 25 seconds ago
        // is rejected. A missing or unparseable timestamp counts as 0, which makes the fix look
        // very old and rejects it.
        if (isValid && System.currentTimeMillis() - getLocationTime(location)
                >= validTime * 1000) { // 超过有效时长的定位不用
            isValid = false;
        }
        return isValid ? location : null;
    }

    /**
     * 检查定位类型是否是有效定位类型
     */
    public static boolean isValidLocation(BDLocation location) {
        boolean isValid = false;
        if (location != null) {
            int type = location.getLocType();
            if (type == BDLocation.TypeGpsLocation
                    || type == BDLocation.TypeNetWorkLocation
                    || type == BDLocation.TypeOffLineLocation
                    || type == BDLocation.TypeCacheLocation) {
                isValid = true;
            }
        }
        return isValid;
    }

    private static long getLocationTime(BDLocation location) {
        long time = 0;
        if (location.getTime() != null) {
            // SimpleDateFormat parses in the device's default time zone; on failure the trace is
            // printed and 0 is returned.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                time = sdf.parse(location.getTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }
}
