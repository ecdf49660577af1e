/*
 * Exercises the avatar edit plugin end to end. A request opens a choice dialog, a choice starts
 * the crop activity for a result, and the cropped file is posted as multipart to a MockWebServer
 * before the page gets its answer. start runs the server and the app before each test and finds
 * the page's script bridge. request sends an edit call whose url points at that server, and sent
 * reads the script last loaded into the page, which is how every answer is checked. A cancel, an
 * overlapping request and bad parameters are checked against the same answer format.
 */
package com.calbemex.plugin.avatar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.GlobalJSObj;
import com.github.yinhangfeng.simplecrop.SimpleCropImageActivity;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: plugin common-avatar with EditAvatarHelper: choice dialog, crop result, upload; cancel
 * and a second request while one is pending.
 */
public class AvatarTest extends LabTest {

    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private LABWebView webView;
    private GlobalJSObj global;

    @Before
    public void start() throws Exception {
        server.start();
        activity = startApp().get();
        webView = rootWebView(activity.getLABWindowManager().findShowingWindow());
        global = (GlobalJSObj) shadowOf(webView).getJavascriptInterface("GlobalJSObj");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private AlertDialog request(String id, String extra) {
        // extra is spliced into the JSON object, so it must be empty or start with a comma.
        global.execPlugin("common-avatar", "edit", id, "[{\"url\":\"" + server.url("/avatar")
                + "\",\"name\":\"head\"" + extra + "}]");
        // The dialog is whichever was shown last, so it must be read right after the call.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        // A null view is enough here; the position and the id are both the item index.
        list.performItemClick(null, item, item);
        idle();
    }

    private String sent() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * message goes into the script as raw JavaScript, so string messages must carry their own
     * quotes.
     */
    private static String js(String id, boolean success, int status, String message) {
        return "javascript:$.lab.pluginCallbackFromNative(\"" + id + "\"," + success + "," + status
                + "," + message + ",false);";
    }

    @Test
    public void albumChoiceIsCroppedAndUploaded() throws Exception {
        // This is the body the upload will get back.
        server.enqueue(new MockResponse().setBody("{\"url\":\"/a.jpg\"}"));
        AlertDialog dialog = request("a1", ",\"dlgTitle\":\"Photo\",\"width\":300,\"height\":200");
        assertEquals("Photo", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ListView list = dialog.getListView();
        // Index 0 is the camera choice, 1 the album and 2 cancel, as the later choices show.
        assertEquals("拍摄照片", list.getAdapter().getItem(0));
        assertEquals("从相册选择", list.getAdapter().getItem(1));
        assertEquals("取消", list.getAdapter().getItem(2));

        choose(dialog, 1);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SimpleCropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Crop results come back under request code 6667.
        assertEquals(6667, crop.requestCode);
        // The album choice gives SOURCE 2; width and height come from the request.
        assertEquals(2, crop.intent.getIntExtra("SOURCE", 0));
        assertEquals(300, crop.intent.getIntExtra("WIDTH", 0));
        assertEquals(200, crop.intent.getIntExtra("HEIGHT", 0));
        assertTrue(crop.intent.getBooleanExtra("CROP", false));

        // The crop screen's answer: its image written to the out path.
        String outPath = crop.intent.getStringExtra("OUT_PATH");
        FileOutputStream out = new FileOutputStream(outPath);
        out.write("cropped".getBytes("UTF-8"));
        out.close();
        // IMAGE_PATH points back at the file just written.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", outPath));

        // The server's body is wrapped in code, msg and data, and its slash is serialized as \/.
        String answer = js("a1", true, 0, "{\"code\":\"0\",\"msg\":\"success\",\"data\":{\"url\":\"\\/a.jpg\"}}");
        // The upload runs off the test thread, so this polls up to 1000 times at 10 ms each, about
        // 10 s, idling so the answer can reach the page.
        for (int i = 0; i < 1000 && !answer.equals(sent()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(answer, sent());
        RecordedRequest upload = server.takeRequest();
        assertEquals("POST /avatar HTTP/1.1", upload.getRequestLine());
        String body = upload.getBody().readUtf8();
        // The part takes the request's name but always uses the file name avatar.jpg.
        assertTrue(body.contains("Content-Disposition: form-data; name=\"head\"; filename=\"avatar.jpg\""));
        assertTrue(body.contains("Content-Type: image/jpeg"));
        // The part body is exactly the bytes written to the out path.
        assertTrue(body.contains("\r\n\r\ncropped\r\n"));
    }

    @Test
    public void cancelAndASecondRequestWhileOneIsPending() {
        String cancelled = "{\"code\":\"-1\",\"msg\":\"用户取消编辑\",\"data\":null}";
        // This request is left pending with its dialog open.
        request("c1", "");
        AlertDialog second = request("c2", "");
        // The pending request is ended with error 1 and the new one takes its place.
        assertEquals(js("c1", false, 2, "1"), sent());
        // Choosing cancel (index 2) still succeeds at the bridge level, with code -1 inside the
        // JSON.
        choose(second, 2);
        assertEquals(js("c2", true, 0, cancelled), sent());

        // The crop screen cancelled (the camera choice here).
        choose(request("c3", ",\"crop\":false"), 0);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, crop.intent.getIntExtra("SOURCE", 0));
        // The request gives no width, so the default of 2000 is used, and crop false is passed
        // through.
        assertEquals(2000, crop.intent.getIntExtra("WIDTH", 0));
        assertEquals(false, crop.intent.getBooleanExtra("CROP", true));
        // A cancelled result with no data intent gives the same cancelled JSON as the dialog's
        // cancel.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(js("c3", true, 0, cancelled), sent());

        // Empty url or name is refused at once.
        global.execPlugin("common-avatar", "edit", "c4", "[{\"url\":\"\",\"name\":\"head\"}]");
        // The answer is already sent and no dialog is needed.
        assertEquals(js("c4", false, 2, "\"参数错误\""), sent());
    }
}
