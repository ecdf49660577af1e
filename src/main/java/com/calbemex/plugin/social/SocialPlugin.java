/*
 * Bridges two plugin actions, "share" and "login", to a UmengSocialHelper taken from the hosting
 * activity, which must implement UmengSocialHost. execute first checks the host and helper, then
 * dispatches by action name. Each action reads its JSON arguments on the calling thread and posts
 * the SDK call to the UI thread, so the callback is answered later, after execute has returned.
 * Share result codes become fixed success or error messages, while login passes through the
 * status, the message and the user data with every value turned into a string.
 */
package com.calbemex.plugin.social;

import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;
import com.calbemex.lab.util.L;
import com.calbemex.umeng.social.UmengSocialHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class SocialPlugin extends LABPlugin {
    private static final String TAG = "SocialPlugin";

    /**
     * Registers the plugin under "app-social"; each call builds a new entry.
     */
    public static PluginEntry createPluginEntry() {
        return new PluginEntry("app-social", SocialPlugin.class, false);
    }

    @Override
    public boolean execute(String action, JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        // The host check runs before the action is looked at, so even an unknown action throws
        // when the activity lacks UmengSocialHost.
        if (!(activity instanceof UmengSocialHost)) {
            throw new RuntimeException("activity必须实现UmengSocialHost");
        }
        final UmengSocialHelper umengSocialHelper = ((UmengSocialHost) activity).getUmengSocialHelper();
        if (umengSocialHelper == null)
            throw new RuntimeException("umengSocialHelper == null");

        boolean handled = false;
        if ("share".equals(action)) {
            share(umengSocialHelper, args, callbackContext);
            handled = true;
        } else if ("login".equals(action)) {
            login(umengSocialHelper, args, callbackContext);
            handled = true;
        }
        // Any action other than "share" or "login" returns false and never touches the callback.
        return handled;
    }

    //-------------------------------- 分享 ---------------------------------------
    private void share(final UmengSocialHelper umengSocialHelper, JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        // args[0] must be an object: a missing title or content throws JSONException, while a
        // missing url or imgUrl becomes an empty string.
        JSONObject shareContent = args.getJSONObject(0);
        final String title = shareContent.getString("title");
        final String content = shareContent.getString("content");
        final String url = shareContent.optString("url");
        final String imgUrl = shareContent.optString("imgUrl");
        // The callback is captured for the listener, so the share UI opens only after execute has
        // already returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openShare(umengSocialHelper, title, content, url, imgUrl, callbackContext);
            }
        });
    }

    private void openShare(UmengSocialHelper umengSocialHelper,
                           String title, String content, String url, String imgUrl,
                           final PluginCallbackContext callbackContext) {
        umengSocialHelper.openShare(activity, title, content, url, imgUrl, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            //返回码：分享成功200、取消分享40000、未配置分享平台-333，其余为分享失败
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Example: eCode 40000 sends the error "取消分享", and any unlisted code such as 500
                // falls through to "分享失败"; only 200 counts as success.
                if (eCode == 200) {
                    callbackContext.success("分享成功");
                } else if (eCode == -333) {
                    callbackContext.error("未配置分享平台");
                } else if (eCode == 40000) {
                    callbackContext.error("取消分享");
                } else {
                    callbackContext.error("分享失败");
                }
            }
        });
    }

    /*
     * 第三方登录，参数为平台名（QQ、SINA、WEIXIN）
     * 回调返回状态码、消息和授权后获取到的用户信息
     */
    private void login(final UmengSocialHelper umengSocialHelper, JSONArray args, final PluginCallbackContext callbackContext) throws JSONException {
        // The name is trimmed and compared without case, so " weixin " selects WEIXIN; an unknown
        // name reports an error right away on the calling thread and no login starts.
        String type = args.getString(0).trim();
        final SHARE_MEDIA media;

        if ("QQ".equalsIgnoreCase(type)) {
            media = SHARE_MEDIA.QQ;
        } else if ("SINA".equalsIgnoreCase(type)) {
            media = SHARE_MEDIA.SINA;
        } else if ("WEIXIN".equalsIgnoreCase(type)) {

            media = SHARE_MEDIA.WEIXIN;
        } else {
            callbackContext.error("不支持的平台:" + type);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                umengSocialHelper.login(media, new UmengSocialHelper.LoginCallback() {
                    @Override
                    public void onComplete(int status, String msg, Map<String, Object> data) {
                        L.i(TAG, "onComplete status=", status, " msg=", msg, " data=", data);

                        //用户信息的值统一转为字符串
                        if (data != null) {
                            // Values are replaced in place through each entry so the JSONObject
                            // holds only strings; a number 1 becomes "1" and a null value becomes
                            // "null".
                            for (Map.Entry<String, Object> entry : data.entrySet()) {
                                entry.setValue(String.valueOf(entry.getValue()));
                            }
                        }
                        // The status goes out as a decimal string, and a null data map gives a
                        // null payload instead of an empty object.
                        callbackContext.success(Integer.toString(status), msg, data != null ? new JSONObject(data) : null);
                    }
                });
            }
        });
    }
}
