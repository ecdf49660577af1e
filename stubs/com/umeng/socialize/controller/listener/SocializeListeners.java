// Stand-in for Umeng social's SocializeListeners (the Umeng social SDK is not served).
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

    /** Told about one share. */
    public interface SnsPostListener {
        void onStart();

        /**
         * The outcome: 200 shared, 40000 cancelled, -333 the platform is not set up, anything else
         * failed.
         */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    /** Told about one sign-in. */
    public interface UMAuthListener {
        /** Signed in; value holds the platform's user data. */
        void onComplete(Bundle value, SHARE_MEDIA platform);

        /** Not signed in. */
        void onError(SocializeException e, SHARE_MEDIA platform);
    }
}
