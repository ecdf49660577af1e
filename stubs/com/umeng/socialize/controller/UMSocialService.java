// Stand-in for Umeng social's UMSocialService (the Umeng social SDK is not served; sign-in service):
// SMS sharing hands the text to the system SMS composer; no other platform has keys in this build,
// and sign-in always refuses.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {
    /** Code of a platform that is not set up. */
    private static final int NOT_CONFIGURED = -333;

    private final SocializeEntity entity;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    /** Sets the text that later shares post. */
    public void setShareContent(String content) {
        entity.shareContent = content;
    }

    /**
     * Shares the text: SMS opens the system SMS composer with it and reports 200; every other
     * platform reports -333.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        int code = NOT_CONFIGURED;
        if (platform == SHARE_MEDIA.SMS) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", entity.shareContent);
            context.startActivity(intent);
            code = 200;
        }
        listener.onComplete(platform, code, entity);
    }

    /**
     * Signs in with the platform: always refused with -333 and no user data, as no platform is set
     * up in this build.
     */
    public void doOauthVerify(SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onError(new SocializeException(NOT_CONFIGURED, "未配置登录平台 " + platform), platform);
    }
}
