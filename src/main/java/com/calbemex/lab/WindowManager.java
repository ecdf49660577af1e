/*
 * Manages one activity's windows as fragments: most sit on a FragmentStackView stack with slide
 * animations, while openHideWindow adds hidden windows straight through the FragmentManager,
 * outside the stack, and show and hide toggle them. Each window's id is its fragment tag; when
 * none is given, the uri made absolute against baseUri is used. Back navigation asks the top
 * window first and pops the stack only when it cannot go back. Index 0 is the root window, and
 * most pop methods keep it.
 */
package com.calbemex.lab;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calbemex.lab.jsinterface.WindowManagerJSObj;
import com.calbemex.lab.util.L;
import com.calbemex.lab.widget.FragmentStackView;

import java.util.Iterator;
import java.util.List;

/**
 * Window的管理器
 */
public class WindowManager {
    private static final String TAG = "WindowManager";
    public static final String ROOT_WINDOW_ID = "root";


    private static final int ANIM_ENTER = R.anim.slide_in_from_right;// next come slide in
    private static final int ANIM_EXIT = R.anim.slide_out_to_left;//this slide out
    private static final int ANIM_POP_ENTER = R.anim.slide_in_from_left;
    private static final int ANIM_POP_EXIT = R.anim.slide_out_to_right;

    private WindowManager parentWindowManager;
    private FragmentStackView fragmentStackView;
    private FragmentManager fm;
    private Activity activity;
    private String baseUri;

    public WindowManager(Activity activity, FragmentManager fm, FragmentStackView fragmentStackView,
                         WindowManager parentWindowManager, String baseUri) {
        this.activity = activity;
        this.parentWindowManager = parentWindowManager;
        this.fm = fm;
        this.fragmentStackView = fragmentStackView;
        fragmentStackView.setShadow(R.drawable.left_edge_shadow);
        fragmentStackView.setFragmentManager(fm);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            fragmentStackView.setBehindOffsetScale(0.0f);
        }
        this.baseUri = baseUri;
    }

    public Activity getActivity() {
        return activity;
    }

    public WindowManager getParentWindowManager() {
        return parentWindowManager;
    }

    public WindowManagerJSObj newWindowManagerJSObj(LABWebView labWebView) {
        return new WindowManagerJSObj(this, labWebView);
    }

    private Window prepareWindow(String typeName, String id, String name, String uri, String extInfo) {
        Window windowFragment = Window.newInstance(this, typeName, id, name, uri, extInfo);
        return windowFragment;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * A non-empty stack is only logged; the window is still pushed on top, without animation.
     */
    public Window setRoot(String typeName, String windowId, String name, String uri, String extInfo) {
        if (fragmentStackView.getStackSize() != 0) {
            L.e(TAG, "setRoot fragmentStackView.getStackSize() != 0");
        }
        uri = LABWebView.absolutizeURI(baseUri, uri);
        if (windowId == null) {
            windowId = uri;
        }
        Window w = prepareWindow(typeName, windowId, name, uri, extInfo);
        fragmentStackView.push(w, windowId, false);
        return w;
    }

    public Window push(String typeName, String windowId, String name, String uri, String extInfo) {
        uri = LABWebView.absolutizeURI(baseUri, uri);
        if (windowId == null) {
            windowId = uri;
        }

        int index = -1;
        // An id already on the stack unwinds the stack to that window and returns null instead of
        // a new window; e.g. with [A, B, C], pushing B leaves [A, B].
        if (windowId != null && (index = fragmentStackView.getIndexByTag(windowId)) >= 0) {
            fragmentStackView.popByIndex(index, false, true);//回退到已存在的位置，并且抛弃其上面的window
            return null;
        }

        Window w = prepareWindow(typeName, windowId, name, uri, extInfo);
        fragmentStackView.push(w, windowId, true);
        return w;
    }

    /**
     * Unlike push, there is no duplicate-id check here.
     */
    public Window replace(String typeName, String windowId, String name, String uri, String extInfo) {
        uri = LABWebView.absolutizeURI(baseUri, uri);
        if (windowId == null) {
            windowId = uri;
        }

        Window w = prepareWindow(typeName, windowId, name, uri, extInfo);
        fragmentStackView.replace(w, windowId, true);
        return w;
    }

    public void pop() {
        // The last remaining window is not popped.
        if (fragmentStackView.getStackSize() > 1) {
            fragmentStackView.pop(true);
        }
    }

    public void pop(String windowId, boolean include) {
        int index = fragmentStackView.getIndexByTag(windowId);
        if (index >= 0) {
            fragmentStackView.popByIndex(index, include, true);
        }
    }

    public void popAll() {
        // Pops everything above index 0; with one window or none it does nothing.
        if (fragmentStackView.getStackSize() > 1) {
            fragmentStackView.popByIndex(0, false, true);
        }
    }

    public void popAllIncludeRoot() {
        // Clears the whole stack, root included, without animation.
        fragmentStackView.popByIndex(0, true, false);
    }

    public void popByIndex(int index, boolean include) {
        // Index 0 is the root, so include is forced off and the root stays.
        if (index == 0) include = false;
        fragmentStackView.popByIndex(index, include, true);
    }

    public void popByCount(int count) {
        // Only a negative count pops, removing the top -count windows while keeping the root.
        // Example: size 5, count -2 gives index 3, removing windows 3 and 4; count -9 gives -4,
        // clamped to 1, so four windows go.
        if (count < 0) {
            int size = fragmentStackView.getStackSize();
            if (size > 0) {
                int index = size + count;//获取到要pop的起始window
                if (index < 1) {//index: [1 - size]
                    index = 1;
                }
                fragmentStackView.popByIndex(index, true, true);
            }
        }
    }

    public Window openHideWindow(String typeName,
                                 String windowId,
                                 String name,
                                 String uri,
                                 String extInfo) {
        uri = LABWebView.absolutizeURI(baseUri, uri);
        if (windowId == null) {
            windowId = uri;
        }
        // Added to R.id.content under its id and hidden in the same transaction, so it is created
        // without appearing and is not on the FragmentStackView stack.
        Window windowFragment = prepareWindow(typeName, windowId, name, uri, extInfo);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.add(R.id.content, windowFragment, windowId);
        ft.hide(windowFragment);
        ft.commit();
        return windowFragment;
    }

    public Window show(String windowId) {
        Window w = (Window) fm.findFragmentByTag(windowId);
        // Acts only on a hidden window, hiding every other shown fragment in the same transaction.
        // The window is returned even when nothing changed, and null when the tag is unknown.
        if (w != null && w.isHidden()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.setCustomAnimations(ANIM_ENTER, ANIM_EXIT, ANIM_POP_ENTER, ANIM_POP_EXIT);
            hideAll(ft);
            ft.show(w);
            ft.commit();
        }
        return w;
    }

    public Window hide(String windowId) {
        Window w = (Window) fm.findFragmentByTag(windowId);
        // Commits a hide even if the window is already hidden.
        if (w != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.setCustomAnimations(ANIM_ENTER, ANIM_EXIT, ANIM_POP_ENTER, ANIM_POP_EXIT);
            ft.hide(w);
            ft.commit();
        }
        return w;
    }

    /**
     * Only queues hide operations for added, visible fragments; the caller commits.
     */
    public void hideAll(FragmentTransaction ft) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f.isAdded() && !f.isHidden()) {
                    ft.hide(f);
                }
            }
        }
    }

    public void hideAll() {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        hideAll(ft);
        ft.commit();
    }

    public Window findShowingWindow() {
        // Returns the first non-hidden fragment in FragmentManager order, cast to Window.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && !f.isHidden()) {
                    return (Window) f;
                }
            }
        }
        return null;
    }

    public boolean canGoBack() {
        // The do-while(false) is a block that break can leave. The result is true while the stack
        // animates or holds more than one window; with one window and no animation, it comes from
        // that window's focused frame.
        boolean result = true;
        do {
            if (fragmentStackView.isInAnimation() || fragmentStackView.getStackSize() > 1)
                break;

            Window frag = (Window) fragmentStackView.peek();
            if (frag == null || !frag.canGoBack())
                result = false;
        } while (false);

        return result;
    }

    public void goBack() {
        // Back presses during a stack animation are dropped.
        if (fragmentStackView.isInAnimation()) {
            return;
        }

        Window w = (Window) fragmentStackView.peek();
        // In-window history is used first; the top window is popped only when it cannot go back
        // and is not the last one.
        if (w != null && w.canGoBack()) {
            w.goBack();
        } else {
            if (fragmentStackView.getStackSize() > 1)
                fragmentStackView.pop();
        }
    }

    /**
     * Pushes an already built window under its own id, animated, without the id defaulting or
     * duplicate check of the other push.
     */
    public Window push(Window window) {
        fragmentStackView.push(window, window.getWindowId(), true);
        return window;
    }

    public void saveState() {
    }

    public void restoreState() {
    }
}
