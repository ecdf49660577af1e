/*
 * Resolves, caches and fetches HTML page templates named by a LAB_TPL query parameter in a URL.
 * getTemplateName and removeTemplateInfo pull the name out of a URL and strip the parameter from
 * it. loadTemplate then picks, from Config alone, one of two sources: the app's assets folder
 * Application, memoized in a character-bounded LRU cache, or an asynchronous OkHttp fetch from the
 * remote base URL. The shared instance needs init(Context) before any local read, because reads go
 * through the AssetManager stored there. Either path hands back a String, or null on failure,
 * through LoadTemplateCallback.
 */
package com.calbemex.lab.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.calbemex.lab.Config;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class TemplatesManager {

    private static final String TAG = "LocalTemplatesManager";
    private static final String TPL_FILE = "Application";
    private static TemplatesManager instance;

    private static final String TEMPLATE_KEY = "LAB_TPL";
    /**
     * Bound to the main looper so remote results reach the caller on the UI thread.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());

    private AssetManager assetManager;

    public static TemplatesManager getInstance() {
        if (instance == null) {
            instance = new TemplatesManager();
        }
        return instance;
    }

    public void init(Context context) {
        assetManager = context.getAssets();
    }

    /**
     * A budget of 2 * 1024 * 1024 = 2,097,152, counted in characters of template text by
     * TemplateCache.sizeOf, not in bytes.
     */
    private TemplateCache templateDataCache = new TemplateCache(2 * 1024 * 1024);
    
    public static boolean haveTemplateInfoParam(String url) {
        // A plain substring test on the whole URL, so the key found anywhere, even inside another
        // parameter's value, counts.
        return url != null && url.contains(TEMPLATE_KEY);
    }

    /**
     * Example: a LAB_TPL value of "/news/list" yields "news/list.html", and a value already ending
     * in .html keeps its ending. A missing or empty value, or a URL that fails to parse, gives
     * null.
     */
    public static String getTemplateName(String url) {
        try {
            String tpl = Uri.parse(url).getQueryParameter(TEMPLATE_KEY);
            if (!TextUtils.isEmpty(tpl)) {
                if (tpl.startsWith("/")) {
                    tpl = tpl.substring(1);
                }
                if (!tpl.endsWith(".html")) {
                    tpl += ".html";
                }
                return tpl;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getTemplateName url=" + url, e);
            return null;
        }
    }

    /**
     * Cuts the LAB_TPL parameter and one separator out of the URL. With "a?x=1&LAB_TPL=t&y=2" it
     * finds the next '&', skips past it and gives "a?x=1&y=2". With "a?x=1&LAB_TPL=t" there is no
     * following '&' or '#', so the end is the length and index-- also drops the preceding '&',
     * giving "a?x=1". With "a?LAB_TPL=t#f" it stops at '#' and drops the '?', giving "a#f". A key
     * at position 0, or no key, leaves the URL unchanged.
     */
    public static String removeTemplateInfo(String url) {
        int index = url.indexOf(TEMPLATE_KEY);
        if (index > 0) {
            int nextParamEndIndex = url.indexOf('&', index);
            if (nextParamEndIndex < 0) {
                nextParamEndIndex = url.indexOf('#', index);
                if (nextParamEndIndex < 0) {
                    nextParamEndIndex = url.length();
                }
                index--;
            } else {
                nextParamEndIndex += 1;
            }
            if (nextParamEndIndex >= url.length()) {
                url = url.substring(0, index);
            } else {
                url = url.substring(0, index) + url.substring(nextParamEndIndex);
            }
        }
        return url;
    }

    /**
     * Depends only on Config; the template name does not affect the choice.
     */
    public static boolean isLocal(String templateName) {
        return !Config.isLoadRemoteTpl();
    }

    /**
     * The fixed LAB_DEV=android query follows the name, e.g. the base URL plus
     * "home.html?LAB_DEV=android".
     */
    public static String getRemoteTplUrl(String templateName) {
        return Config.getRemoteTplBaseUrl() +
                templateName +
                "?LAB_DEV=android";
    }

    private static String generateTemplateCacheKey(String templateName) {
        return templateName;
    }


    public String loadLocalTemplate(String templateName) {
        if (templateName == null) {
            return null;
        }
        String cacheKey = generateTemplateCacheKey(templateName);
        String result = templateDataCache.get(cacheKey);
        if (result == null) {
            result = readLocalTemplate(templateName);
            // Only non-null reads are cached, so a missing asset is read again on every call.
            if (result != null) {
                templateDataCache.put(cacheKey, result);
            }
        }
        return result;
    }

    /**
     * 读取本地模板
     */
    private String readLocalTemplate(String templateName) {
        InputStream is = null;
        try {
            is = assetManager.open(TPL_FILE + '/' + templateName);
            return IOUtils.toString(is, Charsets.UTF_8);
        } catch (IOException e) {
            // Read failures are logged and fall through to return null; finally closes the stream
            // in every case.
            L.e(TAG, e, "readLocalTemplate templateName=", templateName);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    public interface LoadTemplateCallback {
        void onComplete(String templateData);
    }

    /**
     * 远程读取模板
     */
    public LoadTemplateCall loadRemoteTemplate(String templateName, final LoadTemplateCallback loadTemplateCallback) {
        String url = getRemoteTplUrl(templateName);
        // FORCE_NETWORK skips any HTTP cache, so each call goes to the server.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        Call call = OKHttpProvider.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                L.i(TAG, "onFailure() called with request = [", request, "], e = [", e, "]");
                // A network failure reaches the caller as null, posted to the main thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadTemplateCallback.onComplete(null);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An error status (404, 500...) answers null, as a failure does.
                final String body = response.body().string();
                final String data = response.isSuccessful() ? body : null;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadTemplateCallback.onComplete(data);
                    }
                });
            }
        });
        return new LoadTemplateCall(call);
    }

    /**
     * 模板内容加载
     */
    public LoadTemplateCall loadTemplate(String templateName, LoadTemplateCallback loadTemplateCallback) {
        L.i(TAG, "loadTemplate() called with templateName = [", templateName, "]");
        if (isLocal(templateName)) {
            // The local path completes synchronously on the caller's thread and returns null, so
            // callers must accept a null LoadTemplateCall.
            loadTemplateCallback.onComplete(loadLocalTemplate(templateName));
            return null;
        } else {
            return loadRemoteTemplate(templateName, loadTemplateCallback);
        }
    }

    public static class LoadTemplateCall {

        private Call call;

        public LoadTemplateCall(Call call) {
            this.call = call;
        }

        public void cancel() {
            call.cancel();
        }
    }

    private static class TemplateCache extends LruCache<String, String> {

        public TemplateCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, String value) {
            // Counts characters, matching the cache budget above.
            return value.length();
        }
    }
}
