/*
 * Drives MainActivity.onBackPressed through each layer it checks, from a full-screen custom view
 * down to finishing the activity, asserting that only one layer reacts per press. A second test
 * shows back is ignored while the window stack is animating a push.
 */
package com.calbemex.lab;

import android.view.View;
import android.webkit.WebChromeClient;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.jsinterface.WebViewFrameJSObj;
import com.calbemex.lab.jsinterface.WindowManagerJSObj;
import com.calbemex.lab.widget.FragmentStackView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the back key, LABActivity.onBackPressed, in its order of precedence.
 */
public class BackKeyTest extends LabTest {

    @Test
    public void backClosesFullScreenThenHistoryThenPageEventThenWindowThenActivity() {
        MainActivity activity = startApp().get();
        FragmentStackView stack = (FragmentStackView) activity.findViewById(R.id.fragment_stack_view);
        // The page bridge's push puts a new window on the stack, as a page script would.
        WindowManagerJSObj wm = (WindowManagerJSObj) shadowOf(rootWebView((Window) stack.peek())).getJavascriptInterface("WindowMgrJSObj");
        wm.push("WebView", "a", "a", "a.html", null);
        idle();
        LABWebView page = rootWebView((Window) stack.peek());
        ShadowWebView shadowPage = shadowOf(page);
        // The engine reports the first load, then the page follows a link.
        shadowPage.getWebViewClient().doUpdateVisitedHistory(page, "http://localhost/a.html", false);
        shadowPage.pushEntryToHistory("http://localhost/a.html");
        shadowPage.pushEntryToHistory("http://localhost/a2.html");
        // A video goes full screen.
        final AtomicBoolean hidden = new AtomicBoolean();
        shadowPage.getWebChromeClient().onShowCustomView(new View(activity), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden.set(true);
            }
        });
        View fullScreen = activity.findViewById(R.id.full_screen_layout);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());

        // First press: only the full-screen view is dismissed, its callback fires, and history is
        // untouched.
        activity.onBackPressed();
        assertTrue(hidden.get());
        assertEquals(View.GONE, fullScreen.getVisibility());
        assertEquals(0, shadowPage.getGoBackInvocations());

        // Second press goes back in page history; both windows stay on the stack.
        activity.onBackPressed();
        assertEquals(1, shadowPage.getGoBackInvocations());
        assertEquals(2, stack.getStackSize());

        ((WebViewFrameJSObj) shadowPage.getJavascriptInterface("__Frame")).setBackEventAbleEnabled(true);
        // With the page's back event enabled, the press is sent to the page as a script emit and
        // nothing else happens.
        activity.onBackPressed();
        assertEquals("javascript:$.lab.labWindow.emit('backbutton');", shadowPage.getLastLoadedUrl());
        assertEquals(2, stack.getStackSize());

        ((WebViewFrameJSObj) shadowPage.getJavascriptInterface("__Frame")).setBackEventAbleEnabled(false);
        // With the event off, goBack is not called again and the top window closes instead; idle
        // lets its removal finish.
        activity.onBackPressed();
        idle();
        assertEquals(1, stack.getStackSize());
        assertEquals(1, shadowPage.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Only the root window is left, so this press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileWindowSlidesDoesNothing() {
        MainActivity activity = startApp().get();
        FragmentStackView stack = (FragmentStackView) activity.findViewById(R.id.fragment_stack_view);
        WindowManagerJSObj wm = (WindowManagerJSObj) shadowOf(rootWebView((Window) stack.peek())).getJavascriptInterface("WindowMgrJSObj");
        wm.push("WebView", "a", "a", "a.html", null);
        // The pushed window is still sliding in, because idle has not run since the push.
        assertTrue(stack.isInAnimation());
        // Ignored during the animation: after idling, both windows remain.
        activity.onBackPressed();
        idle();
        assertEquals(2, stack.getStackSize());
        // Once the slide has ended, back closes the new window as usual, without finishing the
        // activity.
        activity.onBackPressed();
        idle();
        assertEquals(1, stack.getStackSize());
        assertFalse(activity.isFinishing());
    }
}
