package com.calbemex.lab.jsinterface;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.PtrManager;
import com.calbemex.lab.R;
import com.calbemex.lab.Window;
import com.calbemex.lab.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the page's own frame through __Frame; and PtrManager's rules.
 */
public class FrameApiTest extends LabTest {

    /**
     * The urls loaded into the page when a pull-to-refresh direction fires.
     */
    private static final String TOP = "javascript:$.lab.labFrame.nativePtrCallback('top');";
    private static final String BOTTOM = "javascript:$.lab.labFrame.nativePtrCallback('bottom');";

    @Test
    public void pageDrivesItsFrame() {
        MainActivity activity = startApp().get();
        WindowManager wm = activity.getLABWindowManager();
        WindowManagerJSObj windows = (WindowManagerJSObj) shadowOf(rootWebView(wm.findShowingWindow())).getJavascriptInterface("WindowMgrJSObj");
        // The pushed window's page, with a green background from extInfo, is the page the test
        // drives.
        windows.push("WebViewFrame", "w2", "w2", "w2.html", "{\"backgroundColor\":\"#00ff00\"}");
        idle();
        Window window = wm.findShowingWindow();
        LABWebView page = rootWebView(window);
        ShadowWebView shadow = shadowOf(page);
        WebViewFrameJSObj frame = (WebViewFrameJSObj) shadow.getJavascriptInterface("__Frame");

        // The page frame of a pushed window still reports the id "root".
        assertEquals("root", frame.getFrameId());
        frame.reload();
        assertEquals(1, shadow.getReloadInvocations());

        // Background colour: from extInfo at open, then set by the page; a bad colour is transparent.
        assertEquals(Color.GREEN, shadow.getBackgroundColor());
        frame.setBackgroundColor("#ff0000");
        assertEquals(Color.RED, shadow.getBackgroundColor());
        frame.setBackgroundColor("no colour");
        assertEquals(Color.TRANSPARENT, shadow.getBackgroundColor());

        // Pull-to-refresh: a refused install can be retried; each direction calls the page back
        // once until the page completes it.
        frame.installPtr(9, 0, 40);
        assertFalse(frame.isPtrInstalled());
        frame.installPtr(1, 1, 30);
        assertTrue(frame.isPtrInstalled());
        frame.ptrAutoRefresh("top");
        assertEquals(TOP, shadow.getLastLoadedUrl());
        frame.ptrAutoRefresh("bottom");
        assertEquals(BOTTOM, shadow.getLastLoadedUrl());
        // A second top request while top is pending is dropped, so the last load stays BOTTOM.
        frame.ptrAutoRefresh("top");
        assertEquals(BOTTOM, shadow.getLastLoadedUrl());
        frame.ptrRefreshComplete("top");
        frame.ptrAutoRefresh("top");
        assertEquals(TOP, shadow.getLastLoadedUrl());

        // Frame loading is counted; window loading hides itself after its timeout.
        View frameLoading = ((ViewGroup) page.getWebViewFrame().getView()).getChildAt(1);
        // Two shows need two hides. The first hide brings the count from 2 to 1 and the view stays
        // visible.
        frame.showLoading();
        frame.showLoading();
        frame.hideLoading();
        idle();
        assertEquals(View.VISIBLE, frameLoading.getVisibility());
        frame.hideLoading();
        idle();
        assertEquals(View.GONE, frameLoading.getVisibility());
        View windowLoading = window.getView().findViewById(R.id.window_progress);
        // Type 0 shows the window's progress view. Idling 25 s is enough for it to hide itself.
        frame.showLoading("wait", 0);
        assertEquals(View.VISIBLE, windowLoading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.SECONDS);
        assertEquals(View.GONE, windowLoading.getVisibility());

        // Back: once the page has loaded, the page's back event when it asked for it, then web
        // history, then the window pops.
        shadow.getWebViewClient().doUpdateVisitedHistory(page, "http://localhost/w2.html", false);
        frame.setBackEventAbleEnabled(true);
        frame.historyBack();
        assertEquals("javascript:$.lab.labWindow.emit('backbutton');", shadow.getLastLoadedUrl());
        frame.setBackEventAbleEnabled(false);
        shadow.setCanGoBack(true);
        frame.historyBack();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        // With no back event and no history left, back pops the pushed window, and "root" shows
        // again.
        frame.historyBack();
        idle();
        assertEquals("root", wm.findShowingWindow().getWindowId());
    }

    @Test
    public void ptrManagerChecksTypesAndFiresOncePerRefresh() {
        MainActivity activity = startApp().get();
        LABWebView web = new LABWebView(activity);
        // A bare web view with a new PtrFrameLayout, used only to watch which urls PtrManager
        // loads.
        PtrManager ptr = new PtrManager(web, new PtrFrameLayout(activity));
        // Types outside 0..3, or both 0, leave it uninstalled and open to a later install.
        ptr.installPtr(4, 1, 50);
        ptr.installPtr(1, -1, 50);
        ptr.installPtr(0, 0, 50);
        assertFalse(ptr.isInstalled());
        // Before an install succeeds, a refresh request loads nothing.
        ptr.autoRefresh("top");
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        ptr.installPtr(3, 2, 10);
        assertTrue(ptr.isInstalled());

        // Top type 3 fires from the scroll position, within the distance of the top only.
        ptr.onVerticalScroll(100000, 0);
        assertEquals(BOTTOM, shadowOf(web).getLastLoadedUrl());
        ptr.onVerticalScroll(0, 10);
        assertEquals(TOP, shadowOf(web).getLastLoadedUrl());
        ptr.onVerticalScroll(0, 10);
        // After refreshComplete with a name other than "top", the same scroll call loads BOTTOM
        // again.
        ptr.refreshComplete("elsewhere");
        ptr.onVerticalScroll(0, 10);
        assertEquals(BOTTOM, shadowOf(web).getLastLoadedUrl());
    }
}
