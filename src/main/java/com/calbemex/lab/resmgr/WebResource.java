/*
 * Maps template requests to a remote URL and answers with a stream that fetches the template only
 * when it is first read.
 */
package com.calbemex.lab.resmgr;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.calbemex.lab.Config;
import com.calbemex.lab.util.L;

public class WebResource implements IResource {
    private static final String TAG = "WebResource";

    @Override
    public WebResourceResponse loadResource(Uri uri) {
        WebResourceResponse ret = null;

        String tplName = uri.getQueryParameter(LAB_TPL);
        // Only template requests without LAB_JSON are served here; every other request gets null.
        if (!TextUtils.isEmpty(tplName) && uri.getQueryParameter(LAB_JSON) == null) {
            String baseUrl = Config.getRemoteTplBaseUrl();
            StringBuilder urlBuilder = new StringBuilder(baseUrl.length() + tplName.length() + 6);
            urlBuilder.append(baseUrl);
            // Example: tplName "/home" and "home" both give baseUrl + "home.html?LAB_DEV=android",
            // because a leading slash is dropped before joining.
            if (tplName.charAt(0) == '/') {
                urlBuilder.append(tplName, 1, tplName.length());
            } else {
                urlBuilder.append(tplName);
            }
            if (!tplName.endsWith(".html")) {
                urlBuilder.append(".html");
            }
            urlBuilder.append("?LAB_DEV=android");

            final String requestUrl = urlBuilder.toString();
            L.i(TAG, "loadResource requestUrl=", requestUrl);

            // The mime type and encoding are fixed to HTML in UTF-8, whatever the server sends.
            ret = new WebResourceResponse("text/html", "UTF-8", new WebResourceInputStream(tplName, requestUrl));
        }

        return ret;
    }
}
