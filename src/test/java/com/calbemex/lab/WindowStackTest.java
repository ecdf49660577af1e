/*
 * Tests of the window stack driven by the page's WindowMgrJSObj. Each window is a Fragment tagged
 * with its id, and windows() renders a FragmentManager's fragments in order, hidden ones prefixed
 * with '-'. wmObj reads the bridge from the current top of FragmentStackView, so each call after a
 * push goes to the new top page; push idles after every window so each is applied before the next.
 */
package com.calbemex.lab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.jsinterface.FrameManagerJSObj;
import com.calbemex.lab.jsinterface.WindowManagerJSObj;
import com.calbemex.lab.jsinterface.WindowsFrameJSObj;
import com.calbemex.lab.widget.FragmentStackView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the window stack driven by the page's WindowMgrJSObj.
 */
public class WindowStackTest extends LabTest {

    private MainActivity activity;

    /** The windows of fm in order, hidden ones marked with '-'. */
    private static String windows(FragmentManager fm) {
        StringBuilder sb = new StringBuilder();
        for (Fragment f : fm.getFragments()) {
            // Null entries are skipped; for example root hidden under a visible a gives "-root a".
            if (f != null) sb.append(sb.length() == 0 ? "" : " ").append(f.isHidden() ? "-" : "").append(f.getTag());
        }
        return sb.toString();
    }

    private String windows() {
        return windows(activity.getSupportFragmentManager());
    }

    private Window window(String id) {
        return (Window) activity.getSupportFragmentManager().findFragmentByTag(id);
    }

    private WindowManagerJSObj wmObj() {
        // peek() returns the top window, whose page the next call is made from.
        Window top = (Window) ((FragmentStackView) activity.findViewById(R.id.fragment_stack_view)).peek();
        return (WindowManagerJSObj) shadowOf(rootWebView(top)).getJavascriptInterface("WindowMgrJSObj");
    }

    private void push(String... ids) {
        for (String id : ids) {
            wmObj().push("WebView", id, id, id + ".html", null);
            idle();
        }
    }

    @Test
    public void pageDrivesWindowStack() {
        activity = startApp().get();
        push("a", "b", "c");
        // Each push hides the window below, so only the top one is visible.
        assertEquals("-root -a -b c", windows());
        assertEquals("http://localhost/c.html", shadowOf(rootWebView(window("c"))).getLastLoadedUrl());
        // A window covered by a push is told it is hidden, and shown again when uncovered.
        assertEquals("javascript:$.lab.labWindow.trigger('hide');", shadowOf(rootWebView(window("root"))).getLastLoadedUrl());

        // replace swaps the top window c for d without growing the stack.
        wmObj().replace("WebView", "d", "d", "d.html", null);
        idle();
        assertEquals("-root -a -b d", windows());
        wmObj().pop();
        idle();
        assertEquals("-root -a b", windows());
        Window a = window("a");
        // Pushing an id already in the stack pops back to it instead of adding: c and d go, and
        // the same a object is kept.
        push("c", "d", "a");
        assertEquals("-root a", windows());
        assertSame(a, window("a"));
        push("b", "c", "d");
        // With false the windows above b are popped and b stays; with true b is popped too, so
        // "-root -a -b c" becomes "-root a".
        wmObj().pop("b", false);
        idle();
        assertEquals("-root -a b", windows());
        push("c");
        wmObj().pop("b", true);
        idle();
        assertEquals("-root a", windows());
        push("b", "c");
        // popAll leaves only root, visible again, and its page is told 'show'.
        wmObj().popAll();
        idle();
        assertEquals("root", windows());
        assertEquals("javascript:$.lab.labWindow.trigger('show');", shadowOf(rootWebView(window("root"))).getLastLoadedUrl());
        // Without an id the absolute uri is the id, so the same page is not stacked twice.
        for (int i = 0; i < 2; i++) {
            wmObj().push("WebView", null, "x", "x.html", null);
            idle();
        }
        assertEquals("-root http://localhost/x.html", windows());
    }

    @Test
    public void popByIndexAndCountKeepRoot() {
        activity = startApp().get();
        push("a", "b", "c", "d");
        // Indexes count from root at 0: in root a b c d, index 3 with true removes c and d,
        // leaving root a b.
        wmObj().popByIndex(3, true);
        idle();
        assertEquals("-root -a b", windows());
        // An id not in the stack changes nothing; index 1 with false then keeps a and removes b.
        wmObj().pop("zz", true);
        wmObj().popByIndex(1, false);
        idle();
        assertEquals("-root a", windows());
        // Root survives even when index 0 or an index past the end is asked for.
        wmObj().popByIndex(0, true);
        idle();
        assertEquals("root", windows());
        wmObj().popByIndex(5, true);
        push("a", "b", "c", "d");
        // In root a b c d, -2 removes the top two windows, d and c.
        wmObj().popByCount(-2);
        idle();
        assertEquals("-root -a b", windows());
        wmObj().popByCount(2);
        // Counts larger than the stack, and a plain pop on root alone, leave root in place.
        wmObj().popByCount(-9);
        idle();
        assertEquals("root", windows());
        wmObj().pop();
        idle();
        assertEquals("root", windows());
    }

    @Test
    public void hiddenWindows() {
        activity = startApp().get();
        push("a");
        // openHideWindow puts h on top but hidden, leaving a visible.
        wmObj().openHideWindow("WebView", "h", "h", "h.html", null);
        idle();
        assertEquals("-root a -h", windows());
        // show makes h visible and hides a; hide then hides h without showing a again.
        wmObj().show("h");
        idle();
        assertEquals("-root -a h", windows());
        assertEquals("http://localhost/h.html", shadowOf(rootWebView(window("h"))).getLastLoadedUrl());
        wmObj().hide("h");
        idle();
        assertEquals("-root -a -h", windows());
    }

    @Test
    public void nestedManagerReachesParent() {
        activity = startApp().get();
        WindowManagerJSObj rootObj = wmObj();
        // The activity-level manager has no parent manager.
        assertNull(rootObj.getParentWindowManagerJSObj());
        FrameManagerJSObj frames = (FrameManagerJSObj) shadowOf(rootWebView(window("root"))).getJavascriptInterface("FrameMgrJSObj");
        // A WindowsFrame opened in the root page carries its own window manager, whose windows
        // live in the root window's child FragmentManager.
        WindowsFrameJSObj wf = (WindowsFrameJSObj) frames.open("WindowsFrame", "wf", "wf", "", 0, 0, 320, 400, 0, 0, null, null, false);
        idle();
        WindowManagerJSObj nested = wf.getWindowManagerJSObj();
        nested.push("WebView", "n", "n", "n.html", null);
        idle();
        FragmentManager nestedFm = window("root").getChildFragmentManager();
        assertEquals("n", windows(nestedFm));
        Window n = (Window) nestedFm.findFragmentByTag("n");
        WindowManagerJSObj nObj = (WindowManagerJSObj) shadowOf(rootWebView(n)).getJavascriptInterface("WindowMgrJSObj");
        // From a nested window's page, getParentWindowManagerJSObj reaches the activity-level
        // manager, so this push lands on the outer stack.
        nObj.getParentWindowManagerJSObj().push("WebView", "a", "a", "a.html", null);
        idle();
        assertEquals("-root a", windows());
    }
}
