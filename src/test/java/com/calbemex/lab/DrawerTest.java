/*
 * Checks drawers a page installs into its window's DrawerLayout through the frame-manager bridge.
 * It covers widths taken from ratios of the shorter screen side, the default width when a ratio is
 * 0, a second install being ignored, and a page failing to close a drawer frame. It also checks
 * open and close actions posted on the tagged bus event, and that uninstall removes both drawers
 * and their frames.
 */
package com.calbemex.lab;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.calbemex.app.LabTest;
import com.calbemex.lab.jsinterface.EventBusJSInterface;
import com.calbemex.lab.jsinterface.FrameManagerJSObj;
import com.calbemex.lab.util.DisplayUtils;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: drawers installed by the page, opened and closed by posting on LAB.Drawer_&lt;tag&gt;.
 */
public class DrawerTest extends LabTest {

    private DrawerLayout drawerLayout;
    private EventBusJSInterface bus;

    /** Posts the action as the page does, then runs the frames the drawer slides in. */
    private void post(String type, String action) {
        // The argument is a JSON array holding the action string, as the page's bus bridge sends
        // it.
        bus.post(type, "[\"" + action + "\"]");
        // Fifty 20 ms steps, one second in all; computeScroll drives the drawer's scroller at each
        // step so the slide finishes.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            drawerLayout.computeScroll();
        }
    }

    private int width(int child) {
        // Child 1 is the left drawer and child 2 the right; after uninstall only child 0 remains.
        return drawerLayout.getChildAt(child).getLayoutParams().width;
    }

    @Test
    public void pageInstallsDrawersAndOpensThemByEvent() {
        Window window = startApp().get().getLABWindowManager().findShowingWindow();
        LABWebView page = rootWebView(window);
        FrameManagerJSObj fm = (FrameManagerJSObj) shadowOf(page).getJavascriptInterface("FrameMgrJSObj");
        bus = (EventBusJSInterface) shadowOf(page).getJavascriptInterface("__EventBus");
        drawerLayout = (DrawerLayout) window.getView();
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics();
        // Shorter side, so widths do not depend on orientation; a 480 by 800 screen gives 240 for
        // ratio 0.5.
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);

        fm.installDrawer("WebViewFrame", "http://localhost/left.html", 0.5f,
                "WebViewFrame", "http://localhost/right.html", 0f, "menu");
        // a second install while one is there is ignored
        fm.installDrawer("WebViewFrame", "http://localhost/other.html", 0.5f, "", "", 0f, "menu");
        idle();
        assertEquals(3, drawerLayout.getChildCount());
        assertEquals((int) (side * 0.5f), width(1));
        // A ratio of 0 gives a third of the shorter side: 160 on a 480 side.
        assertEquals(side / 3, width(2));
        View left = window.frameRootParent.findFrameById(DrawerManager.LEFT_DRAWER_FRAME).getView();
        assertSame(left, drawerLayout.getChildAt(1));
        assertEquals("http://localhost/left.html", shadowOf(findWebView(left)).getLastLoadedUrl());

        // a page cannot close a drawer's frame
        fm.close(DrawerManager.LEFT_DRAWER_FRAME);
        // The close was refused, so the drawer is still there to open below.
        idle();
        post("LAB.Drawer_menu", "openLeft");
        assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
        // Wrong tag: the open left drawer stays open.
        post("LAB.Drawer_other", "closeLeft");
        assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
        post("LAB.Drawer_menu", "closeLeft");
        assertFalse(drawerLayout.isDrawerOpen(Gravity.LEFT));
        post("LAB.Drawer_menu", "openRight");
        assertTrue(drawerLayout.isDrawerOpen(Gravity.RIGHT));
        post("LAB.Drawer_menu", "closeRight");
        assertFalse(drawerLayout.isDrawerOpen(Gravity.RIGHT));

        fm.uninstall();
        idle();
        assertEquals(1, drawerLayout.getChildCount());
        assertNull(window.frameRootParent.findFrameById(DrawerManager.LEFT_DRAWER_FRAME));

        // ratios are kept within 20% and 80% of the shorter side; no tag gives LAB.Drawer_DEFAULT
        fm.installDrawer("WebViewFrame", "http://localhost/left.html", 0.9f,
                "WebViewFrame", "http://localhost/right.html", 0.1f, "");
        idle();
        // 0.9 is clamped to 0.8 and 0.1 raised to 0.2, which is 384 and 96 on a 480 side.
        assertEquals((int) (side * 0.8f), width(1));
        assertEquals((int) (side * 0.2f), width(2));
        // An empty tag installs the drawers under the DEFAULT tag.
        post("LAB.Drawer_DEFAULT", "openRight");
        assertTrue(drawerLayout.isDrawerOpen(Gravity.RIGHT));
    }
}
