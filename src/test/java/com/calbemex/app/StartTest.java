package com.calbemex.app;

import com.calbemex.lab.LABWebView;
import com.calbemex.lab.Window;
import com.calbemex.lab.WindowManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start. Also the README's start command: it prints what the app shows.
 */
public class StartTest extends LabTest {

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
        for (String name : new String[]{"GlobalJSObj", "WindowMgrJSObj", "FrameMgrJSObj", "__Frame", "__EventBus"}) {
            Object jsObject = shadowOf(webView).getJavascriptInterface(name);
            System.out.println("  " + name + ": " + jsObject);
            assertNotNull(name, jsObject);
        }
    }
}
