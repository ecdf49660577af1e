// Stand-in for Umeng social's SHARE_MEDIA (the Umeng social SDK is not served): the platforms the
// share board and sign-in name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, RENREN, SMS
}
