package com.calbemex.lab.frame;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.calbemex.app.LabTest;
import com.calbemex.lab.Frame;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.FrameManagerJSObj;
import com.calbemex.lab.jsinterface.ViewPagerFrameJSObj;
import com.calbemex.lab.widget.StaticViewPager;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: a ViewPagerFrame opened by the page and driven through its object.
 */
public class ViewPagerFrameTest extends LabTest {

    private Frame rootFrame;

    private Object open(String id, String name, String extInfo) {
        if (rootFrame == null) {
            LABWebView page = rootWebView(startApp().get().getLABWindowManager().findShowingWindow());
            rootFrame = page.getWebViewFrame();
        }
        FrameManagerJSObj fm = (FrameManagerJSObj) shadowOf(((WebViewFrame) rootFrame).getWebView())
                .getJavascriptInterface("FrameMgrJSObj");
        Object jsObj = fm.open("ViewPagerFrame", id, name, "", 0, 0, -1, -1, 0, 0, "", extInfo, false);
        idle();
        return jsObj;
    }

    /** The url a page's frame loaded, or null while the page has no frame yet. */
    private String loaded(String id) {
        Frame f = rootFrame.findFrameById(id);
        return f == null ? null : shadowOf(((WebViewFrame) f).getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadAndChangeThroughTheObject() {
        ViewPagerFrameJSObj vp = (ViewPagerFrameJSObj) open("vp", "vp", "{\"initialItem\":1,\"items\":["
                + "{\"uri\":\"http://localhost/p0.html\"},{\"id\":\"b\",\"uri\":\"http://localhost/p1.html\"},"
                + "{\"uri\":\"http://localhost/p2.html\"}]}");
        ViewPager pager = (ViewPager) rootFrame.findFrameById("vp").getView();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        // the initial page loads now, the others later or when shown
        assertEquals("http://localhost/p1.html", loaded("b"));
        assertNull(loaded("vp_page0"));
        assertNull(loaded("vp_page2"));
        vp.setCurrentItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("http://localhost/p2.html", loaded("vp_page2"));
        assertNull(loaded("vp_page0"));
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        assertEquals("http://localhost/p0.html", loaded("vp_page0"));

        vp.changeData("{\"items\":[{\"uri\":\"http://localhost/n0.html\"},{\"uri\":\"http://localhost/n1.html\"}]}");
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertNull(rootFrame.findFrameById("b"));
        assertEquals("http://localhost/n1.html", loaded("vp_page1"));
        assertNull(loaded("vp_page0"));

        vp.reloadData();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("http://localhost/n0.html", loaded("vp_page0"));
    }

    @Test
    public void arrayExtInfoNamedStaticGivesStaticPagerFromFirstPage() {
        open("st", "static", "[{\"uri\":\"http://localhost/s0.html\"},{\"uri\":\"http://localhost/s1.html\"}]");
        assertTrue(rootFrame.findFrameById("st").getView() instanceof StaticViewPager);
        assertEquals("http://localhost/s0.html", loaded("st_page0"));
        assertNull(loaded("st_page1"));
        // with "items", isStatic decides and the name does not
        open("it", "static", "{\"isStatic\":false,\"items\":[{\"uri\":\"http://localhost/i0.html\"}]}");
        assertTrue(rootFrame.findFrameById("it").getView() instanceof ViewPager);
        open("is", "plain", "{\"isStatic\":true,\"items\":[{\"uri\":\"http://localhost/i0.html\"}]}");
        assertTrue(rootFrame.findFrameById("is").getView() instanceof StaticViewPager);
    }
}
