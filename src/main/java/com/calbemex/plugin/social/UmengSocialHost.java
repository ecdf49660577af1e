/*
 * Lets an activity hand its UmengSocialHelper to SocialPlugin, which throws without it.
 */
package com.calbemex.plugin.social;

import com.calbemex.umeng.social.UmengSocialHelper;

public interface UmengSocialHost {
    UmengSocialHelper getUmengSocialHelper();
}
