/*
 * Derives login state from WebView cookies stored for Config's base URL. A user counts as logged
 * in only when both the auth and uid cookies are non-empty, and that uid is returned as the user
 * id. logout expires both cookies by rewriting them with an epoch expiry date, then calls
 * CookieHelper.flush.
 */
package com.calbemex.lab.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.calbemex.lab.Config;

import org.json.JSONObject;

public class UserManager {

    private static final String TAG = "UserManager";
    public static final String COOKIE_NAME_UID = "uid";

    public static final String COOKIE_NAME_AUTH = "auth";
    private static CookieManager cookieManager = CookieManager.getInstance();

    public static boolean isLogin() {
        return getUserId() != null;
    }

    /**
     * Returns the login user id. Null if not login.
     *
     * @return the login user id. Null if not login.
     */
    public static String getUserId() {
        String cookie = cookieManager.getCookie(Config.getBaseUrl());
        if (cookie == null) {
            return null;
        }
        // auth is checked first; a uid cookie without auth still means not logged in.
        String auth = CookieHelper.valueFromCookieStr(cookie, COOKIE_NAME_AUTH);
        if (TextUtils.isEmpty(auth)) {
            return null;
        } else {
            String uid = CookieHelper.valueFromCookieStr(cookie, COOKIE_NAME_UID);
            return TextUtils.isEmpty(uid) ? null : uid;
        }
    }

    public static JSONObject getUserInfo() {
        return null;
    }

    /**
     * 退出登录
     */
    public static void logout() {
        cookieManager.setCookie(Config.getBaseUrl(), COOKIE_NAME_AUTH + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT");
        cookieManager.setCookie(Config.getBaseUrl(), COOKIE_NAME_UID + "=; expires=Thu, 01 Jan 1970 00:00:00 GMT");
        CookieHelper.flush();
    }


}
