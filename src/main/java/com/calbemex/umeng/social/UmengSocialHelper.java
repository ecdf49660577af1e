package com.calbemex.umeng.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟分享与第三方登录，供 SocialPlugin 使用（宿主 activity 经 UmengSocialHost 提供）
 */
public class UmengSocialHelper {
    /**
     * Platforms on the share board, in board order: those CustomShareBoard both draws and answers.
     */
    private static final SHARE_MEDIA[] SHARE_PLATFORMS = {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS};

    private final UMSocialService mController = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);

    public interface LoginCallback {
        /**
         * Status 200 with the platform's user data when signed in; otherwise the service's error
         * code and message, and null data.
         */
        void onComplete(int status, String msg, Map<String, Object> data);
    }

    /**
     * Sets the share on the social service and shows the share board; the listener gets the
     * outcome. Title and image are not set: they serve platforms that post a card, and none of
     * those can post in this build.
     */
    public void openShare(Activity activity, String title, String content, String url, String imgUrl,
                          SocializeListeners.SnsPostListener listener) {
        // Content and link are joined by one space. With no url, the content is sent alone.
        mController.setShareContent(TextUtils.isEmpty(url) ? content : content + " " + url);
        // The board offers only SHARE_PLATFORMS, in that order. The listener gets the post result.
        CustomShareBoard shareBoard = new CustomShareBoard(activity, SHARE_PLATFORMS, listener);
        // Kept above a navigation bar drawn over the content.
        int offset = shareBoard.isOffset() ? shareBoard.getDecorViewHeight() - shareBoard.getScreenHeight() : 0;
        shareBoard.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, offset);
    }

    /**
     * Signs in with the platform.
     */
    public void login(SHARE_MEDIA platform, final LoginCallback callback) {
        mController.doOauthVerify(platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Map<String, Object> data = new HashMap<String, Object>();
                // Every key in the platform's bundle is copied unchanged into the map.
                for (String key : value.keySet()) {
                    data.put(key, value.get(key));
                }
                // Status 200 always means signed in. Failures carry the code from the
                // SocializeException.
                callback.onComplete(200, "登录成功", data);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                callback.onComplete(e.getErrorCode(), e.getMessage(), null);
            }
        });
    }
}
