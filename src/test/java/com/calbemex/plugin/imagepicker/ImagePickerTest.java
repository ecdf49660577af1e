/*
 * Runs the image picker plugin against pictures written into the app's external pictures folder
 * and a MockWebServer that takes the uploads. picture writes a blank JPEG and sets its modified
 * time, which decides which images count as newest. pick calls the plugin with a 100 × 100 size
 * limit and a maxSize, waits for the answer, and returns the text after the callback id. The tests
 * then check that text and the recorded multipart requests.
 */
package com.calbemex.plugin.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.GlobalJSObj;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: plugin imagePicker picks the newest images, compresses them and uploads each as
 * multipart; the page gets the server's answers or the failure code.
 */
public class ImagePickerTest extends LabTest {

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

    private void picture(String name, int width, int height, long modified) throws Exception {
        // The content is always JPEG whatever the extension, so b.png holds JPEG data.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The picking order rests on this timestamp, so a failed set must stop the test.
        assertTrue(file.setLastModified(modified));
    }

    private String pick(String id, int maxSize) throws Exception {
        global.execPlugin("imagePicker", "pick", id, "[{\"url\":\"" + server.url("/up")
                + "\",\"name\":\"photo\",\"width\":100,\"height\":100,\"maxSize\":" + maxSize + "}]");
        String prefix = "javascript:$.lab.pluginCallbackFromNative(\"" + id + "\",";
        // String.valueOf covers the null returned before any page load; this waits up to about 10
        // s.
        for (int i = 0; i < 1000 && !String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix); i++) {
            Thread.sleep(10);
            idle();
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(prefix));
        // Returns the answer from its success flag onward.
        return url.substring(prefix.length());
    }

    @Test
    public void newestImagesAreCompressedAndUploaded() throws Exception {
        picture("old.jpg", 50, 50, 1000000000L);
        picture("a.jpg", 400, 300, 2000000000L);
        // The newest is b.png, then a.jpg, so with maxSize 2 old.jpg is left out.
        picture("b.png", 400, 300, 3000000000L);
        server.enqueue(new MockResponse().setBody("{\"id\":1}"));
        server.enqueue(new MockResponse().setBody("{\"id\":2}"));

        // data lists the server bodies in the order they were queued.
        assertEquals("true,0,{\"code\":\"0\",\"msg\":\"success\",\"data\":[{\"id\":1},{\"id\":2}]},false);",
                pick("p1", 2));
        assertEquals(2, server.getRequestCount());
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("/up", request.getPath());
            byte[] body = request.getBody().readByteArray();
            // ISO-8859-1 maps each byte to one char, so an index in text equals a byte offset in
            // body.
            String text = new String(body, "ISO-8859-1");
            assertTrue(text.contains("Content-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\""));
            assertTrue(text.contains("Content-Type: image/jpeg"));
            // The newest two, scaled into 100 x 100.
            int start = text.indexOf("\r\n\r\n") + 4;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(body, start, body.length - start, bounds);
            assertEquals(100, bounds.outWidth);
            // A 400 × 300 image fitted into 100 × 100 keeps its 4:3 ratio, giving 100 × 75.
            assertEquals(75, bounds.outHeight);
        }
    }

    @Test
    public void failuresReachThePage() throws Exception {
        // A fresh folder has no images, so the plugin answers false with status 2.
        assertTrue(pick("p0", 1).startsWith("false,2,\"No image in "));

        picture("a.jpg", 40, 30, 2000000000L);
        server.enqueue(new MockResponse().setResponseCode(500).setBody("<html>error</html>"));
        // A 500 response still answers true with status 0, and the failure shows as code 1 inside
        // the JSON.
        assertEquals("true,0,{\"code\":\"1\",\"msg\":\"上传失败\",\"data\":null},false);", pick("p1", 1));
    }
}
