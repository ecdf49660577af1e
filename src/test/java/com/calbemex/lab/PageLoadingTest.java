/*
 * Tests of the root web view's WebViewClient: tel: links handed to an intent, SSL errors
 * cancelled, the network error layout with its refresh button, and which requests are answered
 * from app assets or a remote template server. load builds a main-frame GET request for a url and
 * returns what shouldInterceptRequest gives, where null means the WebView fetches it itself. The
 * remote test resets ResourceManager's private prepare state through reflection so prepare can run
 * again under the remote settings.
 */
package com.calbemex.lab;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.resmgr.ResourceManager;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: how a page loads (LABWebViewClient, ResourceManager, BaseLocalResource, WebResource). */
public class PageLoadingTest extends LabTest {

    private LABWebView webView;
    private WebViewClient client;

    private MainActivity start() {
        MainActivity activity = startApp().get();
        webView = rootWebView(activity.getLABWindowManager().findShowingWindow());
        client = shadowOf(webView).getWebViewClient();
        return activity;
    }

    /** What the WebView asks for a url; null: it goes to the network. */
    private WebResourceResponse load(final String url) {
        return client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /**
     * Reads the whole stream as UTF-8 and closes it through try-with-resources.
     */
    private static String text(InputStream in) throws IOException {
        try (InputStream is = in) {
            return IOUtils.toString(is, "UTF-8");
        }
    }

    @Test
    public void telLinksSslAndLocalResources() throws Exception {
        MainActivity activity = start();
        // A tel: url is handled by starting ACTION_VIEW with that uri and returns true; an http
        // url returns false and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost/next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        boolean[] answer = new boolean[2];
        // For an untrusted certificate the client cancels the handler and does not proceed.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override public void proceed() { answer[0] = true; }
            @Override public void cancel() { answer[1] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://localhost/"));
        assertFalse(answer[0]);
        assertTrue(answer[1]);

        // The base url plus the root url is served as text/html from the asset
        // Application/index.html.
        WebResourceResponse tpl = load(Config.getBaseUrl() + Config.getRootUrl());
        assertEquals("text/html", tpl.getMimeType());
        assertEquals(text(activity.getAssets().open("Application/index.html")), text(tpl.getData()));
        // The query string is dropped when mapping to an asset, so lab.css?v=2 serves css/lab.css.
        assertEquals(text(activity.getAssets().open("css/lab.css")), text(load("http://localhost/css/lab.css?v=2").getData()));
        assertNull(load("http://localhost/js/app.js"));
        assertNull(load("http://localhost/x.html?LAB_TPL=index&LAB_JSON=1"));
        assertNull(load("file:///android_asset/Application/index.html"));

        Config.STRICT_TEMPLATE_MODE = false;
        Config.loadConfig(activity); // config.xml's strictTemplateMode is what the loaders read
        // A LAB_TPL that names no template still gets a page: the template failure text naming the
        // tplName, not null.
        String missing = text(load("http://localhost/p.html?LAB_TPL=nowhere").getData());
        assertTrue(missing, missing.contains("加载模板失败") && missing.contains("tplName: nowhere"));
    }

    @Test
    public void remoteTemplatesComeFromTheTemplateServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in order: the first request gets the main page body, the second a
        // 404.
        server.enqueue(new MockResponse().setBody("<html>remote main</html>"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        server.start();
        try {
            // The debug configuration, read as the process starts.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("debug_load_remote_tpl", true)
                    .putString("debug_remote_tpl_base_url", server.url("/tpl/").toString()).commit();
            // Config is read again now that the preferences turn remote templates on and point
            // them at the mock server.
            Config.loadConfig(RuntimeEnvironment.getApplication());
            ResourceManager rm = ResourceManager.getInstance();
            // The application's own prepare runs on a background thread: it must finish first, or
            // it would set its local resource over the remote one.
            ReflectionHelpers.<CountDownLatch>getField(rm, "prepareLatch").await();
            // Resetting isPrepareCalled, isReady and a fresh latch lets prepare run a second time
            // under the remote settings.
            ReflectionHelpers.setField(rm, "isPrepareCalled", false);
            ReflectionHelpers.setField(rm, "isReady", false);
            ReflectionHelpers.setField(rm, "prepareLatch", new CountDownLatch(1));
            rm.prepare();

            start();
            // With remote templates on, the local css asset is no longer served.
            assertNull(load("http://localhost/css/lab.css"));
            // LAB_TPL=/home/main is fetched from the server as /tpl/home/main.html with
            // LAB_DEV=android appended.
            WebResourceResponse tpl = load("http://localhost/a.html?LAB_TPL=/home/main");
            // No request has reached the server yet; it arrives when the response data is read on
            // the next line.
            assertEquals(0, server.getRequestCount());
            assertEquals("<html>remote main</html>", text(tpl.getData()));
            assertEquals("/tpl/home/main.html?LAB_DEV=android", server.takeRequest().getPath());
            // An error status gives the error template (strict mode), not the error body.
            String missing = text(load("http://localhost/b.html?LAB_TPL=/gone").getData());
            assertTrue(missing, missing.contains("加载模板失败") && missing.contains("HTTP 404"));
        } finally {
            // The server is shut down in finally, so it stops even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void netErrorLayoutReloads() {
        start();
        String url = shadowOf(webView).getLastLoadedUrl();
        // A host lookup error shows the error layout, the parent of the refresh button, inside the
        // frame's view.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        View refresh = webView.getWebViewFrame().getView().findViewById(R.id.refresh_btn);
        View error = (View) refresh.getParent();
        assertEquals(View.VISIBLE, error.getVisibility());

        // Refresh reloads once; the next page start hides the layout, and a new error shows it
        // again.
        refresh.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageStarted(webView, url, null);
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
