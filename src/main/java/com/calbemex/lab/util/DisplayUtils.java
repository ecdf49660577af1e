/*
 * Converts dp to px using the system display metrics.
 */
package com.calbemex.lab.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * dp转px，四舍五入。
     */
    public static int dp2px(float dp) {
        // At density 1.5, 3 dp gives (int)(4.5 + 0.5) = 5.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }
}
