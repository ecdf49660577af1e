/*
 * Process-wide entry point that chooses where WebView resources come from and passes each http or
 * https request to the chosen source. init() sets the application context and the package
 * directory, then prepare() picks the source once: remote templates through WebResource right
 * away, or the bundled assets through a background task. Requests that arrive before the task
 * finishes block on a latch, so prepare() must follow init() and be called before any loading. The
 * class also builds the HTML error pages used in strict template mode.
 */
package com.calbemex.lab.resmgr;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.calbemex.lab.Config;
import com.calbemex.lab.util.L;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ResourceManager {
    private static final String TAG = "ResourceManager";

    private static final String VERSION_FILE = "res.version";
    private static final String LAB_RES_FILE = "lab_res";
    private static final String LAB_RES_DOWNLOAD_FILE = "lab_res_download";

    private static final ResourceManager instance = new ResourceManager();

    private Context context;

    private File labResFile;

    private boolean isPrepareCalled;
    /**
     * Volatile so request threads see the flag set by the background task and can skip the latch
     * once it is true.
     */
    private volatile boolean isReady;
    private boolean isUpdating;
    /**
     * Counted down exactly once, by prepare() or PrepareTask, after resource is assigned, so
     * waiting threads then see that assignment.
     */
    private CountDownLatch prepareLatch = new CountDownLatch(1);

    private int curVersion;

    private IResource resource;

    public static ResourceManager getInstance() {
        return instance;
    }

    /**
     * Must be called before prepare(); lab_res under the app's files directory holds the numbered
     * package folders that getLatestResPackage scans.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        labResFile = new File(this.context.getFilesDir(), LAB_RES_FILE);
        if (!labResFile.exists()) {
            labResFile.mkdirs();
        }
    }

    public void prepare() {
        // Allowed only once per instance, because the latch and the source are set up a single
        // time.
        if (isPrepareCalled) {
            throw new RuntimeException("prepare already called");
        }
        L.i(TAG, "prepare isLoadRemoteTpl=", Config.isLoadRemoteTpl());
        isPrepareCalled = true;
        if (Config.isLoadRemoteTpl()) {
            resource = new WebResource();
            isReady = true;
            prepareLatch.countDown();
        } else {
            new PrepareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public WebResourceResponse loadResource(Uri uri) {
        WebResourceResponse ret = null;

        String scheme = uri.getScheme();
        // Any scheme starting with "http" is handled, covering both http and https; every other
        // scheme gets null.
        if (scheme != null && scheme.startsWith("http")) {
            if (!isReady) {
                L.i(TAG, "loadResource !isReady uri=", uri);
                try {
                    // Blocks the calling thread until the source is published; if the thread is
                    // interrupted, the request gets null.
                    prepareLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return ret;
                }
            }
            ret = resource.loadResource(uri);
            L.i(TAG, "loadResource uri=", uri, " ret=", ret);
        } else {
            L.i(TAG, "loadResource uri=", uri, " unsupported scheme:", scheme);
        }

        return ret;
    }

    private class PrepareTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            L.i(TAG, "PrepareTask start");
            long startTime = SystemClock.elapsedRealtime();

            final int assetsVersion = getAssetsVersion();
            L.i(TAG, "PrepareTask assetsVersion=", assetsVersion);
            ResPackage latestResPackage = getLatestResPackage(assetsVersion);
            L.i(TAG, "PrepareTask latestResPackage=", latestResPackage);

            curVersion = assetsVersion;

            // PrepareTask always serves from the assets package, and its listing is loaded by
            // init() before the source is published.
            BaseLocalResource localResource = new AssetsLocalResource(assetsVersion, context.getAssets());
            localResource.init();
            resource = localResource;
            isReady = true;
            // The order matters: resource and isReady are set before the latch opens, so waiting
            // requests never see a null source.
            prepareLatch.countDown();

            L.i(TAG, "PrepareTask finish time=", (SystemClock.elapsedRealtime() - startTime), "MS");

            return null;
        }
    }

    private class UpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Reads res.version from the assets as a decimal integer; a missing file or unparsable text
     * yields 0.
     */
    private int getAssetsVersion() {
        InputStream is = null;
        try {
            is = context.getAssets().open(VERSION_FILE);
            return Integer.parseInt(IOUtils.toString(is));
        } catch (IOException | NumberFormatException e) {
            L.w(TAG, "getAssetsVersion err", e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return 0;
    }

    /**
     * Keeps only the highest-numbered folder above assetsVersion and deletes every other entry.
     * Example with assetsVersion 5 and entries 3, 7, 9 and x: 3 is deleted, 7 becomes the
     * candidate, 9 replaces it and 7 is deleted, x is deleted, and the result is ResPackage(9).
     * Returns null when no folder beats the assets version.
     */
    private ResPackage getLatestResPackage(final int assetsVersion) {
        ResPackage rp = null;
        File[] packages = labResFile.listFiles();
        L.i(TAG, "getLatestResPackage packages=", Arrays.toString(packages));
        if (packages != null) {
            File lastFile = null;
            int maxVersion = assetsVersion;
            for (File file : packages) {
                try {
                    int version = Integer.parseInt(file.getName());
                    if (version > maxVersion) {
                        // The candidate it replaces is deleted too.
                        FileUtils.deleteQuietly(lastFile);
                        maxVersion = version;
                        lastFile = file;
                    } else {
                        FileUtils.deleteQuietly(file);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Entries whose names aren't integers are removed rather than skipped.
                    FileUtils.deleteQuietly(file);
                }
            }
            if (lastFile != null) {
                rp = new ResPackage(lastFile, maxVersion);
            }
        }
        return rp;
    }

    /**
     * Builds a UTF-8 HTML page showing the template name, the message and the stack trace, each
     * HTML-escaped so that its text can't alter the markup.
     */
    static InputStream generateErrorTplIs(String tplName, String message, Exception e) {
        String errorHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "  <meta charset=\"utf-8\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1, user-scalable=no\">" +
                "</head>\n" +
                "<body>" +
                "<h2>加载模板失败</h2>" +
                "<p>tplName: " + htmlText(tplName) + "</p>" +
                "<pre>message:\n" + htmlText(message) + "</pre>" +
                "<pre>exception:\n" + htmlText(Log.getStackTraceString(e)) + "</pre>" +
                "</body>\n" +
                "</html>";
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(errorHtml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        return is;
    }

    /**
     * String.valueOf turns a null argument into the text "null" before escaping.
     */
    private static String htmlText(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    static WebResourceResponse generateErrorTplResponse(String tplName, String message, Exception e) {
        // Called by the local loader when a template can't be opened, so the WebView gets this
        // error page instead of an empty response.
        return new WebResourceResponse("text/html", "UTF-8", generateErrorTplIs(tplName, message, e));
    }
}
