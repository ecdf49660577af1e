/*
 * Reads one value out of a cookie header string, and writes the WebView cookie store to storage.
 */
package com.calbemex.lab.util;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {

    /**
     * 从"a=1; b=2"形式的cookie串中取name的值，没有时返回null。
     */
    public static String valueFromCookieStr(String cookie, String name) {
        for (String pair : cookie.split(";")) {
            int index = pair.indexOf('=');
            // index > 0 skips pairs with no '=' or an empty name; for "a=1; b=2" and name "b", the
            // pair " b=2" trims to the name "b" and returns "2".
            if (index > 0 && pair.substring(0, index).trim().equals(name)) {
                return pair.substring(index + 1).trim();
            }
        }
        return null;
    }

    /**
     * 把内存中的cookie写入存储。
     */
    public static void flush() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}
