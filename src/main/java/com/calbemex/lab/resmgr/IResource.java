/*
 * Contract for answering a WebView request URI, plus the query parameter names shared by every
 * source.
 */
package com.calbemex.lab.resmgr;

import android.net.Uri;
import android.webkit.WebResourceResponse;

public interface IResource {
    String LAB_TPL = "LAB_TPL";
    String LAB_JSON = "LAB_JSON";

    WebResourceResponse loadResource(Uri uri);
}
