/*
 * Reads this app's own version name from the PackageManager, giving null when the package lookup
 * fails.
 */
package com.calbemex.lab.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 应用的版本名，取不到时返回null。
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
