/*
 * Tests of the root web view's WebChromeClient. Script alert, confirm and prompt become
 * AlertDialogs whose buttons settle the JsResult; the file chooser starts the intent the page
 * supplies and answers the callback from the activity result; a custom view goes full screen in
 * landscape until back is pressed. The callbacks are called directly on the client, as the engine
 * would. installWebViewEngine sets a static provider field through reflection, which the @After
 * hook clears.
 */
package com.calbemex.lab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.EditText;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the page's dialogs, file chooser and full-screen view (LABWebChromeClient, LABDialogsHelper). */
public class PageDialogTest extends LabTest {

    private MainActivity activity;
    private LABWebView webView;
    private WebChromeClient chrome;

    private void start() {
        activity = startApp().get();
        webView = rootWebView(activity.getLABWindowManager().findShowingWindow());
        // start() fills activity, webView and chrome, which every test here uses.
        chrome = shadowOf(webView).getWebChromeClient();
    }

    private static void click(int button) {
        // Presses a button of the newest dialog, then idles so the work its listener queues has
        // run before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void alertConfirmPrompt() {
        start();
        String url = shadowOf(webView).getLastLoadedUrl();

        // The receiver lambda does nothing; whether the result was confirmed or cancelled is read
        // back from the JsResult and its shadow.
        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(webView, url, "hello", alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        // An alert has only the positive button; the negative one is GONE, and OK confirms the
        // result and dismisses the dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        assertFalse(dialog.isShowing());

        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(webView, url, "sure?", confirm));
        // Cancel on a confirm dialog cancels its result, as does dismissing the dialog with
        // cancel().
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
        JsResult back = new JsResult(r -> { });
        chrome.onJsConfirm(webView, url, "back?", back);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(shadowOf(back).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        assertTrue(chrome.onJsPrompt(webView, url, "name?", "guest", prompt));
        // The prompt dialog's view is an EditText filled with the default value; OK returns
        // whatever text it holds then.
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("guest", input.getText().toString());
        input.setText("Ann");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ann", prompt.getStringResult());

        // A dialog still shown when its page goes away is cancelled and closed.
        JsResult pending = new JsResult(r -> { });
        chrome.onJsAlert(webView, url, "late", pending);
        AlertDialog late = ShadowAlertDialog.getLatestAlertDialog();
        // Restarting the window manager removes the page behind the open dialog, which cancels the
        // pending result and closes the dialog.
        activity.restartWindowManager();
        idle();
        assertTrue(shadowOf(pending).wasCancelled());
        assertFalse(late.isShowing());
    }

    /** FileChooserParams.parseResult asks the WebView engine, absent here: Chromium's answer to RESULT_OK. */
    private static void installWebViewEngine() {
        ClassLoader loader = PageDialogTest.class.getClassLoader();
        // Answers parseFileChooserResult with a one-element array holding the result intent's data
        // Uri when the code is RESULT_OK; any other code or method gives null.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> "parseFileChooserResult".equals(method.getName())
                        && (int) args[0] == Activity.RESULT_OK ? new Uri[]{((Intent) args[1]).getData()} : null);
        // The provider proxy returns that statics object from getStatics and null from every other
        // method.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
                Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class},
                        (proxy, method, args) -> "getStatics".equals(method.getName()) ? statics : null));
    }

    @After
    public void removeWebViewEngine() {
        // Clearing the field after each test keeps the proxy provider out of later tests in the
        // same process.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
    }

    @Test
    public void fileChooserAnsweredFromActivityResult() {
        start();
        // The engine must be in place before the result arrives, since parsing the result goes
        // through it.
        installWebViewEngine();
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        List<Uri[]> answers = new ArrayList<>();
        // answers::add is the ValueCallback, so each delivery is collected; of the params,
        // createIntent is the one the asserts check.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        }));
        // The client starts the page's own intent object for a result under
        // FILE_CHOOSER_REQUEST_CODE.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertSame(pick, started.intent);
        assertEquals(ActivityRequestCode.FILE_CHOOSER_REQUEST_CODE, started.requestCode);

        Uri image = Uri.parse("content://media/external/images/1");
        // Delivering the result to the activity reaches the callback exactly once, with the picked
        // Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{image}, answers.get(0));
    }

    @Test
    public void fullScreenViewAndBackOutOfIt() {
        start();
        // hidden[0] and hidden[1] count the hide callbacks of the first and second custom views.
        int[] hidden = new int[2];
        View video = new View(activity);
        // The custom view is put into full_screen_layout, which becomes visible, and the activity
        // is set to landscape.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        View layout = activity.findViewById(R.id.full_screen_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertSame(layout, video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // One at a time: a second one is hidden at once.
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        // A second custom view shown while one is up has its hide callback called at once.
        assertEquals(1, hidden[1]);

        // The first back leaves full screen: the view is hidden and detached, the layout goes GONE
        // and portrait returns, without finishing the activity; the next back, with nothing full
        // screen, finishes it.
        activity.onBackPressed();
        idle();
        assertEquals(1, hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
