// Stand-in for Umeng analytics' MobclickAgent (the served analytics SDK lacks updateOnlineConfig and
// getConfigParams): records nothing; online config parameters are read from a local store.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * SharedPreferences file holding the online config parameters, as strings. Nothing in the app
     * writes it; there is no server to refresh it from (a test may seed it).
     */
    public static final String ONLINE_CONFIG_PREFS = "umeng_online_config";

    /** Crash reports are not collected, so there is nothing to turn off. */
    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    /** Page visits are not recorded. */
    public static void onResume(Context context) {
    }

    /** Page visits are not recorded. */
    public static void onPause(Context context) {
    }

    /** The parameters live only in the local store, so there is nothing to refresh. */
    public static void updateOnlineConfig(Context context) {
    }

    /**
     * The online config parameter {@code key} from the local store, or "" when it is not set.
     */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
