/*
 * Robolectric tests of start-up. One checks that WebView remote debugging is explicitly turned
 * off. The other checks that the launcher leads to a root window whose web view loads the index
 * template page and has all five JavaScript bridges registered. The second test also prints the
 * window stack, the frames and the page for reading.
 */
package com.calbemex.app;

import android.webkit.WebView;

import com.calbemex.lab.LABWebView;
import com.calbemex.lab.Window;
import com.calbemex.lab.WindowManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start. Also the README's start command: it prints what the app shows.
 */
public class StartTest extends LabTest {

    /** Records what the app asks of WebView remote debugging. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Null until the app calls the static method, so asserting Boolean.FALSE also proves the
         * call was made.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void releaseBuildLeavesWebViewDebuggingOff() {
        // Runs the launcher delay and the main activity setup, during which the app must set the
        // flag.
        startApp();
        assertEquals(Boolean.FALSE, DebuggingShadow.debugging);
    }

    @Test
    public void launcherOpensRootWindowWithRootPage() {
        MainActivity activity = startApp().get();
        WindowManager wm = activity.getLABWindowManager();
        Window window = wm.findShowingWindow();
        LABWebView webView = rootWebView(window);

        System.out.println("window stack: " + activity.getSupportFragmentManager().getFragments());
        System.out.println("top window's frames: " + webView.getWebViewFrame());
        System.out.println("root page: " + shadowOf(webView).getLastLoadedUrl());

        assertEquals("root", window.getWindowId());
        assertEquals("http://localhost/index.html?LAB_TPL=index", shadowOf(webView).getLastLoadedUrl());
        // Each bridge must be registered on the root page; the assertion message names any one
        // that is missing.
        for (String name : new String[]{"GlobalJSObj", "WindowMgrJSObj", "FrameMgrJSObj", "__Frame", "__EventBus"}) {
            Object jsObject = shadowOf(webView).getJavascriptInterface(name);
            System.out.println("  " + name + ": " + jsObject);
            assertNotNull(name, jsObject);
        }
    }
}
