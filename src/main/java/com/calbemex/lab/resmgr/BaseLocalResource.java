/*
 * Answers WebView resource requests from a local package whose file access a subclass supplies.
 * init() reads the package-files listing into a set, and loadResource() then maps each request URI
 * to a path inside the package. Template requests named by the LAB_TPL query parameter go under
 * the Application folder, while other paths are served only if the listing contains them. Each
 * response carries the opened stream, an HTML mime type for .html files and, on newer platforms, a
 * one-hour cache header.
 */
package com.calbemex.lab.resmgr;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.calbemex.lab.Config;
import com.calbemex.lab.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public abstract class BaseLocalResource implements IResource {
    private static final String TAG = "BaseLocalResource";
    private static final String MIME_TYPE_HTML = "text/html";

    public static final String PACKAGE_FILES = "package-files";
    public static final String TPL_FILE_NAME = "Application";

    private static final String UTF8 = "UTF-8";

    private static final Map<String, String> DEF_RESPONSE_HEADERS;

    static {
        // max-age=3600 lets the WebView reuse a response for one hour; the map is immutable and
        // shared by every response.
        DEF_RESPONSE_HEADERS = Collections.singletonMap("Cache-Control", "max-age=3600");
    }

    private int version;
    /**
     * Paths listed in package-files, relative and without a leading slash; for non-template
     * requests, only paths in this set are served.
     */
    private HashSet<String> resSet;

    public BaseLocalResource(int version) {
        this.resSet = new HashSet<>(512);
        this.version = version;
    }

    /**
     * Must run before loadResource(); if the listing can't be opened, the set stays empty and only
     * template requests can succeed.
     */
    public void init() {
        InputStream in = null;
        try {
            in = getFileInputStream(PACKAGE_FILES);
        } catch (IOException e) {
            L.e(TAG, "init get package-files InputStream error", e);
        }
        if (in != null) {
            initFromPackageFilesFile(in);
        }
    }

    private void initFromPackageFilesFile(InputStream is) {
        try {
            // Expects one path per line; lines are trimmed, blank lines are skipped and repeated
            // paths collapse into one set entry.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, UTF8));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    resSet.add(line);
                }
            }
        } catch (IOException e) {
            L.e(TAG, "initFromPackageFilesFile", e);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public WebResourceResponse loadResource(Uri uri) {
        WebResourceResponse ret = null;

        String path;
        String tplName = uri.getQueryParameter(LAB_TPL);
        if (!TextUtils.isEmpty(tplName)) {
            // A template request that also carries LAB_JSON is not answered here and gets null.
            if (uri.getQueryParameter(LAB_JSON) != null) {
                return ret;
            }

            path = tplName;
            if (!path.endsWith(".html")) {
                path += ".html";
            }
            // Example: tplName "home" becomes "Application/home.html" and "/a/b" becomes
            // "Application/a/b.html"; template paths are not checked against the listing.
            if (path.charAt(0) == '/') {
                path = TPL_FILE_NAME + path;
            } else {
                path = TPL_FILE_NAME + "/" + path;
            }
        } else {
            path = uri.getPath();
            if (path == null || path.length() == 0) {
                return ret;
            }
            // Strips leading slashes, so "//js/app.js" becomes "js/app.js", which must then appear
            // in the listing.
            int subStart = 0;
            do {
                if (path.charAt(subStart) != '/') {
                    path = path.substring(subStart);
                    break;
                }
                ++subStart;
            } while (subStart != path.length());
            // a path made only of slashes is never served
            if (path.charAt(0) == '/' || !resSet.contains(path)) {
                return ret;
            }
        }

        InputStream is;
        try {
            is = getFileInputStream(path);
        } catch (IOException e) {
            L.e(TAG, "loadResource", e);
            // In strict mode a request carrying LAB_TPL gets an HTML error page; otherwise an open
            // failure yields null.
            if (Config.STRICT_TEMPLATE_MODE && tplName != null) {
                return ResourceManager.generateErrorTplResponse(tplName, "load local tpl error", e);
            }
            return ret;
        }

        String mimeType = null;
        String encoding = null;
        // Non-HTML files get a null mime type and encoding, leaving both unset in the response.
        if (path.endsWith(".html")) {
            mimeType = MIME_TYPE_HTML;
            encoding = UTF8;
        }
        // The constructor taking a status, reason and headers exists only from API 21, so older
        // versions send no cache header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ret = new WebResourceResponse(mimeType, encoding, 200, "OK", DEF_RESPONSE_HEADERS, is);
        } else {
            ret = new WebResourceResponse(mimeType, encoding, is);
        }
        return ret;
    }

    protected abstract InputStream getFileInputStream(String path) throws IOException;
}
