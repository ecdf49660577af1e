/*
 * Exercises small app helpers against Robolectric and MockWebServer: the keep-alive poller, the
 * CODE/MESSAGE/DATA response wrapper, the cookie login check, launcher badge broadcasts, Picasso
 * file saving, template lookup and loading, and the stream and byte-budget caches. Timed behaviour
 * is driven by idling the paused main looper for exact spans, and AsyncTask work is forced to run
 * inline. That way each request count is checked at a known moment. Some tests set static state,
 * such as Config and the template manager singleton, for themselves.
 */
package com.calbemex.lab.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.calbemex.app.LabTest;
import com.calbemex.lab.Config;
import com.calbemex.lab.resmgr.CacheInputStream;
import com.calbemex.lab.resmgr.ResourceMemoryCache;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the helpers the framework offers apps. */
public class AppHelpersTest extends LabTest {

    /**
     * The Robolectric application serves as context for the helpers and as the source of sent
     * broadcasts and the cache folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appAlivePollsWhileResumed() throws Exception {
        // Four queued responses cover every poll this test expects.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        server.start();
        // Each poll's task runs when posted, so requests can be counted at each moment.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        try {
            // 60_000 ms is the poll interval; the first poll after a first start waits only the 10
            // s minimum.
            AppAliveManager.init(server.url("/alive").toString(), 60_000);
            // A first start waits the 10 s minimum.
            AppAliveManager.onResume(app);
            // 9 999 ms give no request and one more millisecond gives the first, so the wait is
            // exactly 10 000 ms.
            idleFor(9_999);
            assertEquals(0, server.getRequestCount());
            idleFor(1);
            assertEquals("/alive", server.takeRequest().getPath());

            // Resumed just after a poll, it waits out the interval; then polls at each interval.
            AppAliveManager.onPause();
            // The first poll was at 10 s, so after this resume the next poll is due at 70 s: 10 s
            // on the count is still 1, and 50 s later it is 2.
            AppAliveManager.onResume(app);
            idleFor(10_000);
            assertEquals(1, server.getRequestCount());
            idleFor(50_000);
            assertEquals(2, server.getRequestCount());
            // From then on there is one request per 60 s interval.
            idleFor(60_000);
            assertEquals(3, server.getRequestCount());

            // After a pause the chain makes its last request and stops.
            AppAliveManager.onPause();
            // A poll already scheduled at the pause still runs and makes the 4th request, and
            // nothing is scheduled after it.
            idleFor(60_000);
            assertEquals(4, server.getRequestCount());
            idleFor(60_000);
            assertEquals(4, server.getRequestCount());
        } finally {
            // Pausing again in finally stops the chain even if an assertion failed, so no poll
            // runs into later tests.
            AppAliveManager.onPause();
            server.shutdown();
        }
    }

    @Test
    public void labResponseReadsCodeMessageAndTypedData() throws Exception {
        // The wrapper reads CODE, MESSAGE and DATA from the JSON body and converts DATA to the
        // requested class; CODE OK reads as success and E1 does not.
        LABResponse<JSONObject> ok = LABResponse.fromOkHttpResponse(
                response("{\"CODE\":\"OK\",\"MESSAGE\":\"m\",\"DATA\":{\"a\":1}}"), JSONObject.class);
        assertTrue(ok.isSuccess());
        assertEquals("m", ok.getMessage());
        assertEquals(1, ok.getData().getInt("a"));

        LABResponse<JSONArray> failed = LABResponse.fromOkHttpResponse(
                response("{\"CODE\":\"E1\",\"DATA\":[1,2]}"), JSONArray.class);
        assertFalse(failed.isSuccess());
        assertEquals("E1", failed.getCode());
        assertEquals(2, failed.getData().length());

        // A body without CODE throws JSONException instead of giving a response with a null code.
        try {
            LABResponse.fromOkHttpResponse(response("{\"DATA\":7}"), Integer.class);
            fail("no CODE");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void userIsLoggedInWithAuthAndUidCookies() throws Exception {
        // Login needs both the auth and the uid cookie on the base URL; with auth alone it is
        // still false.
        CookieManager.getInstance().setCookie(Config.getBaseUrl(), "auth=a1");
        assertFalse(UserManager.isLogin());
        CookieManager.getInstance().setCookie(Config.getBaseUrl(), "uid=7");
        assertTrue(UserManager.isLogin());
        assertEquals("7", UserManager.getUserId());
        // logout clears the login state, so isLogin turns false again.
        UserManager.logout();
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void badgeCountIsBroadcastToTheLauncher() {
        // A receiver for the BADGE_COUNT_UPDATE action is registered so the badge helper finds a
        // launcher to broadcast to.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = launcher.getPackageName();
        receiver.name = launcher.getClassName();
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        ShortcutBadgerHelper.count(5);
        // The count travels in the badge_count extra of the latest broadcast, and remove() sends
        // 0.
        assertEquals(5, lastBadgeCount());
        ShortcutBadgerHelper.remove();
        assertEquals(0, lastBadgeCount());
    }

    @Test
    public void picassoTargetSavesJpegUnderNewFolders() {
        // saved[0] records that onSaveComplete ran and saved[1] holds its success flag; an array
        // lets the anonymous class write them.
        final boolean[] saved = new boolean[2];
        // The folders a/b do not exist yet, so a nonzero file length shows that the target creates
        // them.
        File file = new File(app.getCacheDir(), "a/b/img.jpg");
        PicassoProvider.SaveFileTarget target = new PicassoProvider.SaveFileTarget(file) {
            @Override
            protected void onSaveComplete(File f, boolean succ) {
                saved[0] = true;
                saved[1] = succ;
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        target.onBitmapLoaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        assertTrue(saved[0] && saved[1]);
        assertTrue(file.length() > 0);

        // A null bitmap still reaches onSaveComplete, now with success false.
        target.onBitmapLoaded(null, Picasso.LoadedFrom.NETWORK);
        assertFalse(saved[1]);
    }

    @Test
    public void templateNamesAndLocalLoad() {
        // Here LAB_TPL sits in the middle of the query: /shop/list becomes shop/list.html, and
        // removing it joins x=1 and y=2 with a single &.
        String url = "http://localhost/a.html?x=1&LAB_TPL=/shop/list&y=2";
        assertTrue(TemplatesManager.haveTemplateInfoParam(url));
        assertEquals("shop/list.html", TemplatesManager.getTemplateName(url));
        assertNull(TemplatesManager.getTemplateName("http://localhost/a.html?x=1"));
        assertEquals("http://localhost/a.html?x=1&y=2", TemplatesManager.removeTemplateInfo(url));
        assertEquals("http://localhost/a.html?x=1#h",
                TemplatesManager.removeTemplateInfo("http://localhost/a.html?x=1&LAB_TPL=t#h"));
        // A relative URL keeps its path and loses the whole query when the parameter was its only
        // entry.
        assertEquals("index.html", TemplatesManager.removeTemplateInfo("index.html?LAB_TPL=index"));

        // config.xml asks for local templates: served at once from assets/Application/.
        TemplatesManager.getInstance().init(app);
        final String[] got = new String[1];
        assertNull(TemplatesManager.getInstance().loadTemplate("index.html", new TemplatesManager.LoadTemplateCallback() {
            @Override
            public void onComplete(String templateData) {
                got[0] = templateData;
            }
        }));
        assertTrue(got[0].contains("<h1>LAB</h1>"));
        // A missing local template gives null rather than throwing.
        assertNull(TemplatesManager.getInstance().loadLocalTemplate("missing.html"));
    }

    /** Loads a template and waits for its answer. */
    private static String loadTemplate(String name) throws InterruptedException {
        // The sentinel pending tells no answer yet apart from a null answer, since a failed load
        // calls back with null.
        final String[] got = {"pending"};
        TemplatesManager.getInstance().loadTemplate(name, new TemplatesManager.LoadTemplateCallback() {
            @Override
            public void onComplete(String templateData) {
                got[0] = templateData;
            }
        });
        // Waits up to 100 rounds of 50 ms, about 5 s, running main-looper tasks each round so a
        // callback posted there can arrive; past that it returns pending.
        for (int i = 0; i < 100 && "pending".equals(got[0]); i++) {
            idle();
            Thread.sleep(50);
        }
        return got[0];
    }

    @Test
    public void remoteTemplateLoadsFromTheRemoteBase() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<p>remote</p>"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        server.start();
        try {
            // Remote templates through the debug settings, read by Config as at start.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("debug_load_remote_tpl", true)
                    .putString("debug_remote_tpl_base_url", server.url("/tpl/").toString()).commit();
            // Config picks up the remote-template switch and base URL from the preferences only
            // when loadConfig runs, so loadConfig comes after commit.
            Config.loadConfig(app);

            assertEquals("<p>remote</p>", loadTemplate("shop/list.html"));
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // The template name is appended to the remote base, and LAB_DEV=android is added.
            assertEquals("/tpl/shop/list.html?LAB_DEV=android", request.getPath());
            // An error status answers null, as a failure does, not the error body.
            assertNull(loadTemplate("shop/gone.html"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void cachedStreamAndByteBudgetCache() throws Exception {
        // This is the same stream as in the resource tests, read with an offset: 3 bytes go to
        // slots 1 to 3, then a full-buffer read gets only the 2 bytes left.
        CacheInputStream in = new CacheInputStream(new ByteArrayInputStream("abcdef".getBytes("UTF-8")));
        assertEquals('a', in.read());
        byte[] buffer = new byte[8];
        assertEquals(3, in.read(buffer, 1, 3));
        assertEquals("bcd", new String(buffer, 1, 3, "UTF-8"));
        assertEquals(2, in.read(buffer));
        assertEquals(-1, in.read());

        // The budget is 10 bytes, counted over data lengths; a (6) and b (4) fill it exactly, and
        // adding c (1) evicts a while b stays.
        ResourceMemoryCache cache = new ResourceMemoryCache(10);
        cache.put("a", node(6));
        cache.put("b", node(4));
        assertEquals(10, cache.size());
        cache.put("c", node(1));
        assertNull(cache.get("a"));
        assertNotNull(cache.get("b"));
    }

    private static ResourceMemoryCache.CacheNode node(int bytes) {
        ResourceMemoryCache.CacheNode node = new ResourceMemoryCache.CacheNode();
        node.data = new byte[bytes];
        return node;
    }

    /**
     * Returns the badge_count extra of the most recent broadcast, or -1 if that broadcast lacks
     * it; with no broadcasts at all the get throws.
     */
    private int lastBadgeCount() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    /**
     * Builds an in-memory HTTP 200 JSON response so the wrapper can be tested without a server.
     */
    private static Response response(String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(200)
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
