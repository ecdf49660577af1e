/*
 * Input stream that sends a GET for a remote template on its first read and then relays the
 * response body. request() runs at most once per instance, forces the network so that no HTTP
 * cache answers, and treats non-success status codes as failures. In strict template mode a
 * failure becomes an HTML error page that is read from this same stream. Otherwise the exception
 * reaches whoever is reading.
 */
package com.calbemex.lab.resmgr;

import com.calbemex.lab.Config;
import com.calbemex.lab.util.L;
import com.calbemex.lab.util.OKHttpProvider;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

public class WebResourceInputStream extends InputStream {

    private static final String TAG = "WebResourceInputStream";

    private String tplName;
    private String url;
    /**
     * Set before the network call, so request() runs only once even when it fails.
     */
    private boolean isRequested;
    private InputStream in;

    public WebResourceInputStream(String tplName, String url) {
        this.tplName = tplName;
        this.url = url;
    }

    /**
     * Synchronized so that concurrent first reads trigger a single request; the isRequested check
     * inside repeats the callers' check while holding the lock.
     */
    private synchronized void request() throws IOException {
        if (!isRequested) {
            isRequested = true;
            Response response = null;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                response = OKHttpProvider.getInstance().newCall(request).execute();
                // An error status (404, 500...) is a failure, not the template.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("HTTP " + response.code());
                }
                in = response.body().byteStream();
            } catch (IOException | IllegalArgumentException e) {
                // Also reached on an IllegalArgumentException, which covers a URL the request
                // builder rejects.
                L.e(TAG, "request error", e);
                if (Config.STRICT_TEMPLATE_MODE) {
                    String message = "load remote tpl error\nurl: " + url;
                    if (response != null) {
                        // The HTTP reason phrase is appended whenever a response arrived, for
                        // example on a 404.
                        message = message + "\n" + response.message();
                    }
                    in = ResourceManager.generateErrorTplIs(tplName, message, e);
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public int read() throws IOException {
        if (!isRequested) {
            request();
        }
        return in.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (!isRequested) {
            request();
        }
        return in.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (!isRequested) {
            request();
        }
        return in.read(buffer, byteOffset, byteCount);
    }

    @Override
    public void close() throws IOException {
        // Checked again under the lock so that close() and request() don't race on in; calling
        // close a second time does nothing.
        if (in != null) {
            synchronized (this) {
                if (in != null) {
                    in.close();
                    in = null;
                }
            }
        }
    }
}
