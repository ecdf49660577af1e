/*
 * Robolectric tests that start the app, take the FrameMgrJSObj bridge registered on the root
 * page's web view, and call it as page script would. Through it they open, show, hide, resize,
 * script, close and recycle child frames, then check the resulting views, visibility and layout
 * params. Each app test first calls openRootPage, which fills the window, page and fm fields that
 * the frame helper and the asserts read. The last test checks FramePositionParams, FrameEntry and
 * Window.checkId directly, without starting the app.
 */
package com.calbemex.lab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbemex.app.LabTest;
import com.calbemex.lab.frame.ErrorFrame;
import com.calbemex.lab.frame.NativeFrame;
import com.calbemex.lab.frame.WebViewFrame;
import com.calbemex.lab.jsinterface.FrameManagerJSObj;
import com.calbemex.lab.jsinterface.WebViewFrameJSObj;

import org.json.JSONObject;
import org.junit.Test;

import static com.calbemex.lab.FramePositionParams.dp2px;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: child frames opened and driven through FrameMgrJSObj; the position and entry rules.
 */
public class FrameTest extends LabTest {

    /** A native frame type the test registers: it records what frameExecute hands it. */
    public static class ProbeFrame extends NativeFrame {
        /**
         * Static so the test can read what the last instance received without holding the frame;
         * being static, it also keeps its value between tests run in the same JVM.
         */
        static String executed;

        public ProbeFrame(FrameEntry frameEntry) {
            super(frameEntry);
        }

        @Override
        protected View onCreateView() {
            // An empty plain view is enough, since the test only checks execute, not what the
            // frame draws.
            return new View(getActivity());
        }

        @Override
        public void execute(String action, LABParams params) {
            // Joins the action and params.optString(null) with a colon; the test sends action "go"
            // with params "[\"far\"]" and expects "go:far".
            executed = action + ":" + params.optString(null);
        }
    }

    private Window window;
    private LABWebView page;
    private FrameManagerJSObj fm;

    private void openRootPage() {
        // get() on the controller from startApp gives the activity; the window showing right after
        // launch is the root window.
        window = startApp().get().getLABWindowManager().findShowingWindow();
        page = rootWebView(window);
        // Calling fm's methods directly matches what script in the root page calls through the
        // same bridge name.
        fm = (FrameManagerJSObj) shadowOf(page).getJavascriptInterface("FrameMgrJSObj");
    }

    private Frame frame(String id) {
        // Searches the frames under the window's frameRootParent; a closed frame is no longer
        // found and gives null.
        return window.frameRootParent.findFrameById(id);
    }

    @Test
    public void pageOpensAndDrivesChildFrames() {
        openRootPage();
        // scrolls with the page, at a position in dp
        assertNull(fm.open("WebViewFrame", "child", "child", "http://localhost/child.html",
                10, 20, 100, -1, 0, 5, "", "", false));
        // fixed to the frame, hidden
        fm.open("WebView", "bar", "bar", "http://localhost/bar.html", 0, 0, -1, 40, 0, 0, "",
                "{\"position\":\"fixed\"}", true);
        // The type must be registered before the "Probe" open, so that the name resolves to
        // ProbeFrame instead of an ErrorFrame like the one the unknown-type test gets.
        FrameHelper.registerNativeFrame("Probe", ProbeFrame.class);
        fm.open("Probe", "probe", "probe", "", 0, 0, 10, 10, 0, 0, "", "", false);
        // The frame views are checked only after idle(), which lets the queued work from the open
        // calls run.
        idle();

        View child = frame("child").getView();
        // A scrolling frame becomes a child of the root page's web view, placed with
        // LABWebView.LayoutParams in px: 10 dp left gives x = dp2px(10), the sixth number 5 gives
        // bottom = dp2px(5), and a size of -1 stays -1 instead of being scaled.
        assertSame(page, child.getParent());
        LABWebView.LayoutParams lp = (LABWebView.LayoutParams) child.getLayoutParams();
        assertEquals(dp2px(10), lp.x);
        assertEquals(dp2px(20), lp.y);
        assertEquals(dp2px(100), lp.width);
        assertEquals(-1, lp.height);
        assertEquals(dp2px(5), lp.bottom);
        LABWebView childPage = findWebView(child);
        assertEquals("http://localhost/child.html", shadowOf(childPage).getLastLoadedUrl());
        // The child page gets its own FrameMgrJSObj, so it can open frames in turn.
        assertNotNull(shadowOf(childPage).getJavascriptInterface("FrameMgrJSObj"));

        View bar = frame("bar").getView();
        // A fixed frame is added beside the page, in the page's parent, not inside the web view,
        // so it does not scroll with it.
        assertSame(page.getParent(), bar.getParent());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The bar was opened with hidden true and so starts INVISIBLE; show and hide change
        // visibility and also load a javascript: url that triggers 'show' or 'hide' on that
        // frame's page.
        fm.show("bar");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("javascript:$.lab.labWindow.trigger('show');", shadowOf(findWebView(bar)).getLastLoadedUrl());
        fm.hide("child");
        assertEquals(View.INVISIBLE, child.getVisibility());
        assertEquals("javascript:$.lab.labWindow.trigger('hide');", shadowOf(childPage).getLastLoadedUrl());

        // resize takes x, y, width and height in dp; a scrolling frame's LayoutParams change at
        // once, y to dp2px(2) and height to dp2px(40).
        fm.resize("child", 1, 2, 30, 40);
        lp = (LABWebView.LayoutParams) child.getLayoutParams();
        assertEquals(dp2px(2), lp.y);
        assertEquals(dp2px(40), lp.height);
        // A fixed frame keeps its top in MarginLayoutParams.topMargin, and its measured height
        // only reflects the new 50 dp after the layout pass that idle() allows.
        fm.resize("bar", 0, 3, -1, 50);
        idle();
        assertEquals(dp2px(3), ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin);
        assertEquals(dp2px(50), bar.getHeight());

        // evaluateFrameScript sends the script to the named frame's web view as evaluated
        // JavaScript.
        fm.evaluateFrameScript("child", "a = 1");
        assertEquals("a = 1", shadowOf(childPage).getLastEvaluatedJavascript());
        // frameExecute parses the params string as JSON and hands it with the action to the native
        // frame's execute.
        fm.frameExecute("probe", "go", "[\"far\"]");
        assertEquals("go:far", ProbeFrame.executed);

        // back goes to the focus frame; closing it gives the focus back to the root frame
        shadowOf(childPage).getWebViewClient().doUpdateVisitedHistory(childPage, "http://localhost/child.html", false);
        ((WebViewFrameJSObj) shadowOf(childPage).getJavascriptInterface("__Frame")).setBackEventAbleEnabled(true);
        // With the child history and back events enabled, back is still not available while the
        // child is not the focus frame.
        assertFalse(window.canGoBack());
        fm.setFocusFrame("child");
        assertTrue(window.canGoBack());
        // close detaches the view and removes the frame; focus returns to the root frame, so
        // canGoBack is false again.
        fm.close("child");
        assertNull(frame("child"));
        assertNull(child.getParent());
        assertFalse(window.canGoBack());
    }

    @Test
    public void unknownTypeShowsItsEntryAndReservedIdsAreRefused() {
        openRootPage();
        // An unknown type name still opens a frame, an ErrorFrame that lists the entry it was
        // given.
        assertNull(fm.open("Nope", "err", "oops", "http://localhost/e.html", 0, 0, 50, 50, 0, 0, "",
                "{\"a\":1}", false));
        idle();
        Frame err = frame("err");
        assertTrue(err instanceof ErrorFrame);
        // The ErrorFrame's view holds, as its first child, a group of TextViews with one field per
        // line: index 0 typeName, 3 uri, 4 extInfo.
        ViewGroup lines = (ViewGroup) ((ViewGroup) err.getView()).getChildAt(0);
        assertEquals("typeName: Nope", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("uri: http://localhost/e.html", ((TextView) lines.getChildAt(3)).getText().toString());
        assertEquals("extInfo: {\"a\":1}", ((TextView) lines.getChildAt(4)).getText().toString());

        // an id already open gives the frame that has it
        fm.open("WebViewFrame", "err", "again", "http://localhost/x.html", 0, 0, 9, 9, 0, 0, "", "", false);
        // The reserved ids root, LEFT_DRAWER and RIGHT_DRAWER are refused: open returns null and
        // adds no frame.
        for (String id : new String[]{"root", "LEFT_DRAWER", "RIGHT_DRAWER"}) {
            assertNull(fm.open("WebViewFrame", id, id, "http://localhost/x.html", 0, 0, 9, 9, 0, 0, "", "", false));
        }
        idle();
        // Only the ErrorFrame's view is inside the page, so neither the second "err" open nor the
        // refused ids added a view.
        assertEquals(1, page.getChildCount());
        assertNull(frame("LEFT_DRAWER"));
        // The root frame ignores hide and close: it stays visible and attached.
        fm.hide("root");
        fm.close("root");
        View root = frame("root").getView();
        assertEquals(View.VISIBLE, root.getVisibility());
        assertNotNull(root.getParent());
    }

    @Test
    public void closedWebViewFrameIsReusedThroughTheRecycler() {
        openRootPage();
        fm.open("WebViewFrame", "one", "one", "http://localhost/one.html", 0, 0, 50, 50, 0, 0, "", "", false);
        idle();
        WebViewFrame one = (WebViewFrame) frame("one");
        LABWebView onePage = one.getWebView();
        fm.close("one");
        assertEquals("lab://recycle", shadowOf(onePage).getLastLoadDataWithBaseURL().baseUrl);
        // the engine reports the blank recycle page
        shadowOf(onePage).getWebViewClient().doUpdateVisitedHistory(onePage, "lab://recycle", false);

        // After the recycle page is reported in history, "two" gets the same WebViewFrame object,
        // loads its own url and has FrameMgrJSObj installed again; "three" gets a new frame, as
        // only one was waiting to be reused.
        fm.open("WebViewFrame", "two", "two", "http://localhost/two.html", 0, 0, 50, 50, 0, 0, "", "", false);
        fm.open("WebViewFrame", "three", "three", "http://localhost/three.html", 0, 0, 50, 50, 0, 0, "", "", false);
        idle();
        assertSame(one, frame("two"));
        assertEquals("http://localhost/two.html", shadowOf(onePage).getLastLoadedUrl());
        assertNotNull(shadowOf(onePage).getJavascriptInterface("FrameMgrJSObj"));
        assertNotSame(one, frame("three"));
    }

    @Test
    public void positionAndEntryRules() throws Exception {
        // parse reads dp values and scales them with dp2px; a negative width such as -5 becomes
        // -1, and "fixed": true selects POSITION_FIXED.
        FramePositionParams p = FramePositionParams.parse(new JSONObject(
                "{\"left\":3,\"top\":4,\"width\":-5,\"height\":60,\"right\":7,\"fixed\":true}"));
        assertEquals(dp2px(3), p.left);
        assertEquals(dp2px(4), p.top);
        assertEquals(-1, p.width);
        assertEquals(dp2px(60), p.height);
        assertEquals(dp2px(7), p.right);
        assertEquals(FramePositionParams.POSITION_FIXED, p.position);
        // An empty object gives POSITION_ABSOLUTE with all sides zero, equal by value to new
        // FramePositionParams(0, 0, 0, 0).
        FramePositionParams plain = FramePositionParams.parse(new JSONObject("{}"));
        assertEquals(FramePositionParams.POSITION_ABSOLUTE, plain.position);
        assertEquals(new FramePositionParams(0, 0, 0, 0), plain);

        // With no typeName the entry defaults to "WebViewFrame", name falls back to id, uri to ""
        // and hidden to false, and a nested framePositionParams object is parsed the same way as
        // above.
        FrameEntry e = FrameEntry.parse("{\"id\":\"a\",\"framePositionParams\":{\"top\":2}}");
        assertEquals("WebViewFrame", e.typeName);
        assertEquals("a", e.name);
        assertEquals("", e.uri);
        assertFalse(e.hidden);
        assertEquals(dp2px(2), e.framePositionParams.top);
        // Without an id, id and name are both "", and without a position object
        // framePositionParams stays null.
        FrameEntry bare = FrameEntry.parse("{\"hidden\":true}");
        assertEquals("", bare.id);
        assertEquals("", bare.name);
        assertNull(bare.framePositionParams);
        assertTrue(bare.hidden);

        // checkId refuses null and each of the three reserved ids.
        assertFalse(Window.checkId(null));
        assertFalse(Window.checkId(Window.ROOT_FRAME_ID));
        assertFalse(Window.checkId(DrawerManager.LEFT_DRAWER_FRAME));
        assertFalse(Window.checkId(DrawerManager.RIGHT_DRAWER_FRAME));
    }
}
