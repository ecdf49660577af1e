/*
 * Tests the app-update flow against a local MockWebServer. Each test queues canned answers, points
 * the update-check URL system property at the server, and then starts a check in one of three
 * ways: through the JavaScript plugin bridge, at app start, or by calling VersionControlUpdate
 * directly. The "forceupdate" shared preference decides whether the start-up dialog is forced. The
 * server answers requests strictly in queue order, so the order of enqueue calls must match the
 * order of requests. Answers arrive off the main thread, so every check of the outcome goes
 * through waitFor.
 */
package com.calbemex.plugin.update;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.GlobalJSObj;
import com.calbemex.plugins.update.R;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: plugin app-update and the forced update at start (VersionControlUpdate).
 */
public class UpdateTest extends LabTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh server with an
     * empty queue and a request count of zero.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Cleared so that a test which never calls offer() does not read a URL left pointing at a
        // server that is already shut down.
        System.clearProperty("umeng.update.url");
        server.shutdown();
    }

    /**
     * Queues one check answer whose path points at /app.apk on this same server. In these tests,
     * version 2 counts as an update and version 1 does not, as the u0 and u1 results show.
     */
    private void offer(int versionCode) {
        server.enqueue(new MockResponse().setBody("{\"version_code\":" + versionCode
                + ",\"version\":\"1.1\",\"update_log\":\"fixes\",\"target_size\":\"20000\",\"path\":\""
                + server.url("/app.apk") + "\"}"));
        // The URL is the same on every call, so calling offer() twice only queues a second answer.
        System.setProperty("umeng.update.url", server.url("/update").toString());
    }

    private static void setForceUpdate(String value) {
        // commit() writes before it returns, so the value is in place before the app reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit()
                .putString("forceupdate", value).commit();
    }

    /** Runs the main looper until the condition holds (the stand-in answers from OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, before the final assert fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pluginAnswersUpdateNoneOrFailure() throws Exception {
        MainActivity activity = startApp().get();
        final LABWebView page = rootWebView(activity.getLABWindowManager().findShowingWindow());
        GlobalJSObj global = (GlobalJSObj) shadowOf(page).getJavascriptInterface("GlobalJSObj");
        // The callback arguments expected for ids u0, u1 and u2: an update found, no update, and a
        // failure with code 2. The answers are queued below in that same order.
        String[] expected = {
                "\"u0\",true,0,\"检测到更新\",false",
                "\"u1\",true,0,\"没有更新\",false",
                "\"u2\",false,2,\"检查更新失败\",false"};
        offer(2);
        offer(1);
        // This 500 answer is taken by the third check, which makes it fail.
        server.enqueue(new MockResponse().setResponseCode(500));
        for (int i = 0; i < expected.length; i++) {
            final String id = "u" + i;
            global.execPlugin("app-update", "check", id, "[]");
            // The wait is keyed on the id because the URL loaded in the previous round would
            // otherwise satisfy it at once.
            waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(id));
            assertEquals("javascript:$.lab.pluginCallbackFromNative(" + expected[i] + ");",
                    shadowOf(page).getLastLoadedUrl());
            assertEquals("/update", server.takeRequest().getPath());
        }
        // The failed check also shows a toast with the same text as its callback.
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateAtStartDownloadsAndInstalls() throws Exception {
        setForceUpdate("2");
        offer(2);
        // 20000 zero bytes match target_size, so the file length check below holds.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[20000])));

        MainActivity activity = startApp().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The size is formatted through Formatter, so the expected text follows the device locale
        // just as the dialog does.
        assertEquals("最新版本: 1.1\n更新包大小: " + Formatter.formatFileSize(activity, 20000) + "\n\n更新内容: \nfixes",
                ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());

        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.downlaodbar);
        waitFor(() -> !dialog.isShowing());
        // The bar is read after the dialog closes, so a complete download must leave it at 100.
        assertEquals(100, bar.getProgress());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(20000, new File(install.getData().getPath()).length());
        assertEquals("/update", server.takeRequest().getPath());
        assertEquals("/app.apk", server.takeRequest().getPath());

        // Downloaded already: the button installs at once.
        offer(2);
        VersionControlUpdate.getVersionControlUpdateInstance().execute(activity);
        // A new dialog object is awaited, since the old one may still report itself as showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_id_ok).performClick();
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Three requests in all: the first check, the APK, and the second check. The file already
        // on disk means there is no second download.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void failedDownloadKeepsTheForcedDialog() throws Exception {
        setForceUpdate("2");
        offer(2);
        // The download of the APK gets a 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        startApp();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        final TextView text = (TextView) dialog.findViewById(R.id.text);
        // Two requests: the check and the failed download.
        waitFor(() -> server.getRequestCount() == 2 && "下载失败".equals(text.getText().toString()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void forcedOnlyWhenOnlineValueAboveVersionCode() throws Exception {
        MainActivity activity = startApp().get();
        Dialog previous = ShadowDialog.getLatestDialog();
        // "1" is not above the version, "x" is not a number, and "1.5" is above it. Only the
        // forced layout has the umeng_update_id_ok button.
        for (String value : new String[]{"1", "x", "1.5"}) {
            setForceUpdate(value);
            offer(2);
            VersionControlUpdate.getVersionControlUpdateInstance().execute(activity);
            final Dialog before = previous;
            waitFor(() -> ShadowDialog.getLatestDialog() != before);
            previous = ShadowDialog.getLatestDialog();
            boolean forced = previous.findViewById(R.id.umeng_update_id_ok) != null;
            // The value serves as the assert message, so a failure names the case that broke.
            assertEquals(value, "1.5".equals(value), forced);
        }
        // Back on the forced dialog leaves the app.
        previous.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Pressing back on the forced dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
