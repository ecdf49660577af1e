/*
 * Tests `ViewPagerFrame`, which the root page opens through its frame-manager object. The
 * `extInfo` JSON decides the pages, the initial item and whether the pager is static. Pages load
 * lazily: the shown page loads at once, and the others load when shown or after a delay.
 * `changeData` and `reloadData` rebuild the pages. A second test covers one page fragment and its
 * single cached image. Within a test, `rootFrame` is shared, so several pagers can be opened side
 * by side under one root.
 */
package com.calbemex.lab.frame;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.Frame;
import com.calbemex.lab.FrameEntry;
import com.calbemex.lab.R;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.FrameManagerJSObj;
import com.calbemex.lab.jsinterface.ViewPagerFrameJSObj;
import com.calbemex.lab.util.ViewCapture;
import com.calbemex.lab.widget.CachePageItemView;
import com.calbemex.lab.widget.StaticViewPager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: a ViewPagerFrame opened by the page and driven through its object.
 */
public class ViewPagerFrameTest extends LabTest {

    /**
     * Set by the first `open` call in a test and reused by the later ones, so the app starts only
     * once per test.
     */
    private Frame rootFrame;

    /**
     * Opens a "ViewPagerFrame" under the root frame with the given id, name and `extInfo`, idles
     * so it is built, and returns the page-facing object that `open` produced.
     */
    private Object open(String id, String name, String extInfo) {
        if (rootFrame == null) {
            LABWebView page = rootWebView(startApp().get().getLABWindowManager().findShowingWindow());
            rootFrame = page.getWebViewFrame();
        }
        FrameManagerJSObj fm = (FrameManagerJSObj) shadowOf(((WebViewFrame) rootFrame).getWebView())
                .getJavascriptInterface("FrameMgrJSObj");
        // Only the id, name and `extInfo` change between calls; every other argument is the same
        // fixed value each time.
        Object jsObj = fm.open("ViewPagerFrame", id, name, "", 0, 0, -1, -1, 0, 0, "", extInfo, false);
        idle();
        return jsObj;
    }

    /** The url a page's frame loaded, or null while the page has no frame yet. */
    private String loaded(String id) {
        // `findFrameById` gives null until the page's frame exists, and that null is passed
        // straight through.
        Frame f = rootFrame.findFrameById(id);
        return f == null ? null : shadowOf(((WebViewFrame) f).getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadAndChangeThroughTheObject() {
        // Item 1 carries its own id "b", so its frame is found as "b". The other items get ids
        // made from the pager's id plus "_page" and the index, such as "vp_page0" and "vp_page2".
        ViewPagerFrameJSObj vp = (ViewPagerFrameJSObj) open("vp", "vp", "{\"initialItem\":1,\"items\":["
                + "{\"uri\":\"http://localhost/p0.html\"},{\"id\":\"b\",\"uri\":\"http://localhost/p1.html\"},"
                + "{\"uri\":\"http://localhost/p2.html\"}]}");
        ViewPager pager = (ViewPager) rootFrame.findFrameById("vp").getView();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        // the initial page loads now, the others later or when shown
        assertEquals("http://localhost/p1.html", loaded("b"));
        // a page's window loading shows on its own page, not over the whole window
        WebViewFrame b = (WebViewFrame) rootFrame.findFrameById("b");
        // A window-type loading indicator on a page frame is shown by that page's wrapper, while
        // the window's own indicator stays hidden.
        b.showLoading("", WebViewFrame.LOADING_TYPE_WINDOW);
        assertTrue(((ViewPagerItemWrapper) b.getView().getParent()).getLoadingHelper().isLoadingShowing());
        assertFalse(rootFrame.getWindow().getLoadingHelper().isLoadingShowing());
        assertNull(loaded("vp_page0"));
        assertNull(loaded("vp_page2"));
        // Showing page 2 loads it at once, while page 0 is still not loaded.
        vp.setCurrentItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("http://localhost/p2.html", loaded("vp_page2"));
        assertNull(loaded("vp_page0"));
        // The page that was never shown loads within 12 s even though it is never shown, so
        // unshown pages load later on a delay.
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        assertEquals("http://localhost/p0.html", loaded("vp_page0"));

        // the shown page (2) and initialItem's page load at once
        vp.changeData("{\"items\":[{\"uri\":\"http://localhost/n0.html\"},{\"uri\":\"http://localhost/n1.html\"},"
                + "{\"uri\":\"http://localhost/n2.html\"}]}");
        idle();
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(rootFrame.findFrameById("b"));
        assertEquals("http://localhost/n1.html", loaded("vp_page1"));
        assertEquals("http://localhost/n2.html", loaded("vp_page2"));
        assertNull(loaded("vp_page0"));

        // reloading while already on the first page loads it at once
        vp.setCurrentItem(0);
        idle();
        vp.reloadData();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("http://localhost/n0.html", loaded("vp_page0"));
    }

    @Test
    public void arrayExtInfoNamedStaticGivesStaticPagerFromFirstPage() {
        // An array `extInfo` with the name "static" gives a `StaticViewPager` that loads only its
        // first page.
        open("st", "static", "[{\"uri\":\"http://localhost/s0.html\"},{\"uri\":\"http://localhost/s1.html\"}]");
        assertTrue(rootFrame.findFrameById("st").getView() instanceof StaticViewPager);
        assertEquals("http://localhost/s0.html", loaded("st_page0"));
        assertNull(loaded("st_page1"));
        // with "items", isStatic decides and the name does not
        open("it", "static", "{\"isStatic\":false,\"items\":[{\"uri\":\"http://localhost/i0.html\"}]}");
        assertTrue(rootFrame.findFrameById("it").getView() instanceof ViewPager);
        open("is", "plain", "{\"isStatic\":true,\"items\":[{\"uri\":\"http://localhost/i0.html\"}]}");
        assertTrue(rootFrame.findFrameById("is").getView() instanceof StaticViewPager);
        // a static pager with no pages opens, and stays on item 0
        ViewPagerFrameJSObj empty = (ViewPagerFrameJSObj) open("em", "plain", "{\"isStatic\":true,\"items\":[]}");
        empty.setCurrentItem(1);
        empty.reloadData();
        idle();
        assertEquals(0, ((StaticViewPager) rootFrame.findFrameById("em").getView()).getChildCount());
    }

    @Test
    public void pageFragmentHoldsItsFrameAndOneCachedImage() {
        MainActivity activity = startApp().get();
        final List<Bitmap> captured = new ArrayList<>();
        // Records every bitmap the capture makes, so the test can check later whether each one was
        // recycled.
        ViewCapture capture = new ViewCapture() {
            @Override
            public Bitmap getViewBitmap(View view) {
                Bitmap bitmap = super.getViewBitmap(view);
                captured.add(bitmap);
                return bitmap;
            }
        };
        // The fragment is added and pending transactions are run at once, so its frame exists and
        // has loaded before the assertions.
        ViewPagerItemFragment page = ViewPagerItemFragment.newInstance(activity.getLABWindowManager().findShowingWindow(),
                null, new FrameEntry("WebViewFrame", "pf", "", "http://localhost/pf.html", "{}"), capture);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertEquals("http://localhost/pf.html", shadowOf(((WebViewFrame) page.getFrame()).getWebView()).getLastLoadedUrl());
        assertEquals(3, page.getFrame().getStatus());

        CachePageItemView cache = page.cachePageItemView;
        // The cached image is child 1 of the cache view.
        View content = page.getFrame().getView(), image = cache.getChildAt(1);
        // A 40×40 layout gives the capture a size to draw. The second capture recycles the first
        // bitmap, so only one cached image is held at a time.
        content.layout(0, 0, 40, 40);
        cache.captureAndShowCache();
        cache.captureAndShowCache();
        assertTrue(captured.get(0).isRecycled());
        assertEquals(View.VISIBLE, image.getVisibility());
        // a view with no size gives no image, and the one shown goes
        content.layout(0, 0, 0, 0);
        cache.captureAndShowCache();
        assertTrue(captured.get(1).isRecycled());
        assertEquals(View.INVISIBLE, image.getVisibility());
    }
}
