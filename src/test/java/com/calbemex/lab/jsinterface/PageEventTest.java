package com.calbemex.lab.jsinterface;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.Window;
import com.calbemex.lab.eventbus.LABEvent;
import com.calbemex.lab.eventbus.LABEventBus;
import com.calbemex.lab.frame.WebViewFrame;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: pages on the event bus through __EventBus, and native events sent to the page.
 */
public class PageEventTest extends LabTest {

    @Test
    public void pagesSubscribePostAndGetStickyAndChildFrameEvents() throws Exception {
        MainActivity activity = startApp().get();
        Window window = activity.getLABWindowManager().findShowingWindow();
        LABWebView root = rootWebView(window);
        FrameManagerJSObj frames = (FrameManagerJSObj) shadowOf(root).getJavascriptInterface("FrameMgrJSObj");
        // The child frame opens at 320×100 with null background and extInfo.
        frames.open("WebViewFrame", "child", "child", "http://localhost/child.html", 0, 0, 320, 100, 0, 0, null, null, false);
        idle();
        LABWebView child = ((WebViewFrame) root.getWebViewFrame().findFrameById("child")).getWebView();
        EventBusJSInterface rootBus = bus(root);
        EventBusJSInterface childBus = bus(child);
        ShadowWebView rootShadow = shadowOf(root);
        ShadowWebView childShadow = shadowOf(child);

        // A post, made on the page's bridge thread, reaches the other page on the main thread,
        // not the sender. A second subscribe of the same page is ignored.
        rootBus.subscribe("news", false);
        rootBus.subscribe("news", false);
        childBus.subscribe("news", false);
        String childBefore = childShadow.getLastLoadedUrl();
        // The post runs off the main thread, as a bridge call does. join and idle make sure the
        // delivery has run.
        Thread bridge = new Thread(() -> childBus.post("news", "[\"hi\",1]"));
        bridge.start();
        bridge.join();
        idle();
        assertEquals("javascript:$.lab.eventBus.eventFromNative('news',[\"hi\",1]);", rootShadow.getLastLoadedUrl());
        // The sender's own page gets nothing back.
        assertEquals(childBefore, childShadow.getLastLoadedUrl());

        // After unsubscribing, the page gets no more; the other subscriber still does.
        rootBus.unsubscribe("news");
        // A native event with payload 2 reaches the page as the argument list [2].
        LABEvent news = new LABEvent(2);
        news.setType("news");
        // Posted from the main thread, it is delivered with no idle.
        LABEventBus.getInstance().post(news);
        assertEquals("javascript:$.lab.eventBus.eventFromNative('news',[\"hi\",1]);", rootShadow.getLastLoadedUrl());
        assertEquals("javascript:$.lab.eventBus.eventFromNative('news',[2]);", childShadow.getLastLoadedUrl());

        // A sticky event reaches a page that subscribes later asking for it, until a page removes it.
        LABEvent login = new LABEvent("u1");
        login.setType("LAB.Login");
        LABEventBus.getInstance().postSticky(login);
        rootBus.subscribe("LAB.Login", true);
        assertEquals("javascript:$.lab.eventBus.eventFromNative('LAB.Login',[\"u1\"]);", rootShadow.getLastLoadedUrl());
        // Once removed, the sticky event reaches no page that subscribes later, and the child's
        // last url is unchanged.
        rootBus.removeStickyEvent("LAB.Login");
        childBus.subscribe("LAB.Login", true);
        assertEquals("javascript:$.lab.eventBus.eventFromNative('news',[2]);", childShadow.getLastLoadedUrl());

        // The child page's title, as the engine reports it, reaches the parent page as a child
        // frame event.
        childShadow.getWebChromeClient().onReceivedTitle(child, "Hello");
        idle();
        assertEquals("javascript:$.lab.labFrame.onChildFrameEvent('child','receivedTitle',[\"Hello\"]);", rootShadow.getLastLoadedUrl());
    }

    /**
     * The page's "__EventBus" bridge object.
     */
    private static EventBusJSInterface bus(LABWebView webView) {
        return (EventBusJSInterface) shadowOf(webView).getJavascriptInterface("__EventBus");
    }
}
