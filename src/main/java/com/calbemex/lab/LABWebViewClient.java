/*
 * Steers navigation and loading for the app's web views. tel: links go to the system as a view
 * intent instead of loading, and any TLS certificate error cancels the load. Each resource
 * request, from both the string and request forms of shouldInterceptRequest, is passed to the
 * shared ResourceManager. Its response is returned as is; a null response lets WebView fetch the
 * resource itself.
 */
package com.calbemex.lab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbemex.lab.resmgr.ResourceManager;
import com.calbemex.lab.util.L;

public class LABWebViewClient extends WebViewClient {
    private static final String TAG = "LABWebViewClient";
    private Activity activity;
    private ResourceManager resourceManager = ResourceManager.getInstance();

    public LABWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        // Only tel: links are taken over; every other URL returns false, so WebView loads it as
        // usual.
        if (url.startsWith("tel:")) {
            L.d(TAG, "shouldOverrideUrlLoading() url = ", url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        L.w(TAG, "onReceivedSslError error=", error);
        // Cancelling stops the load rather than proceeding past the certificate problem.
        handler.cancel();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return resourceManager.loadResource(request.getUrl());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return resourceManager.loadResource(Uri.parse(url));
    }
}
