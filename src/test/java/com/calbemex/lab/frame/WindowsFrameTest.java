/*
 * Tests two frame types that the root page opens through its frame-manager object. A
 * "WindowsFrame" keeps its own window stack as child fragments of the hosting window, and its back
 * and pop act on that stack alone. A "TitleWebViewFrame" mirrors the page title in a toolbar whose
 * back button drives the page's history. Each test calls `openRootPage` first, which fills the
 * three fields.
 */
package com.calbemex.lab.frame;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.Frame;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.R;
import com.calbemex.lab.Window;
import com.calbemex.lab.jsinterface.FrameManagerJSObj;
import com.calbemex.lab.jsinterface.WindowManagerJSObj;
import com.calbemex.lab.jsinterface.WindowsFrameJSObj;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: WindowsFrame's own window stack, and TitleWebViewFrame's toolbar, both opened by
 * the page under the names the app registers.
 */
public class WindowsFrameTest extends LabTest {

    /**
     * Set by `openRootPage`; they are null until it runs.
     */
    private MainActivity activity;
    private Window window;
    private FrameManagerJSObj fm;

    private void openRootPage() {
        activity = startApp().get();
        window = activity.getLABWindowManager().findShowingWindow();
        fm = (FrameManagerJSObj) shadowOf(rootWebView(window)).getJavascriptInterface("FrameMgrJSObj");
    }

    @Test
    public void windowsFrameRunsItsOwnWindowStack() {
        openRootPage();
        // The returned object hands out the frame's own window manager, and pushes through it go
        // to the frame's stack.
        WindowsFrameJSObj wf = (WindowsFrameJSObj) fm.open("WindowsFrame", "wf", "wf", "", 0, 0, -1, -1, 0, 0,
                "", "", false);
        idle();
        WindowManagerJSObj wm = wf.getWindowManagerJSObj();
        assertNotNull(wm);
        wm.push("WebViewFrame", "inner", "inner", "inner.html", "");
        idle();
        Window inner = (Window) window.getChildFragmentManager().findFragmentByTag("inner");
        assertEquals("http://localhost/inner.html", shadowOf(rootWebView(inner)).getLastLoadedUrl());
        View stack = window.getView().findViewById(R.id.fragment_stack_view);
        assertSame(stack, inner.getView().getParent());
        wm.push("WebViewFrame", "second", "second", "second.html", "");
        idle();
        assertTrue(window.getChildFragmentManager().findFragmentByTag("second").isAdded());

        // back inside the frame pops its own stack; the activity's stack is untouched
        Frame wfFrame = rootWebView(window).getWebViewFrame().findFrameById("wf");
        assertTrue(wfFrame.canGoBack());
        // Popping removes only "second": "inner" stays added, and the activity still holds just
        // its one root fragment.
        wm.pop();
        idle();
        assertNull(window.getChildFragmentManager().findFragmentByTag("second"));
        assertTrue(inner.isAdded());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The nested window manager keeps a link to the manager of the window that hosts it.
        assertNotNull(wm.getParentWindowManagerJSObj());
    }

    @Test
    public void titleFollowsThePageTitle() {
        openRootPage();
        fm.open("TitleWebViewFrame", "tw", "tw", "http://localhost/title.html", 0, 0, -1, -1, 0, 0, "", "", false);
        idle();
        View view = rootWebView(window).getWebViewFrame().findFrameById("tw").getView();
        TextView title = (TextView) view.findViewById(R.id.webview_title);
        LABWebView page = findWebView(view);
        assertEquals("http://localhost/title.html", shadowOf(page).getLastLoadedUrl());
        // Until the page reports a title, the toolbar shows "title".
        assertEquals("title", title.getText().toString());

        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // A reported title replaces the text, and a null title puts "title" back.
        chrome.onReceivedTitle(page, "Orders");
        assertEquals("Orders", title.getText().toString());
        chrome.onReceivedTitle(page, null);
        assertEquals("title", title.getText().toString());

        // the toolbar's back button takes the page back
        ViewGroup toolbar = (ViewGroup) view.findViewById(R.id.toolbar);
        // With back possible, the test clicks every `ImageButton` in the toolbar. Exactly one
        // `goBack` call follows.
        shadowOf(page).setCanGoBack(true);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }
}
