/*
 * Tests of the page's GlobalJSObj bridge: each test takes it from the showing window through
 * global(), calls it as page script would, and checks the platform effect through Robolectric
 * shadows. The effects covered are connectivity, toasts, the counted loading window, login cookies
 * and logout, the soft keyboard, and restarting either the window stack or the whole activity.
 */
package com.calbemex.lab;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.jsinterface.GlobalJSObj;
import com.calbemex.lab.jsinterface.WindowManagerJSObj;
import com.calbemex.lab.util.UserManager;
import com.calbemex.lab.widget.FragmentStackView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the page's GlobalJSObj.
 */
public class GlobalApiTest extends LabTest {

    private static GlobalJSObj global(Activity activity) {
        // The bridge is looked up from whichever window is showing now, so after
        // restartWindowManager it comes from the new root page.
        LABWebView webView = rootWebView(((LABActivity) activity).getLABWindowManager().findShowingWindow());
        return (GlobalJSObj) shadowOf(webView).getJavascriptInterface("GlobalJSObj");
    }

    @Test
    public void queriesToastsAndLoading() {
        MainActivity activity = startApp().get();
        GlobalJSObj global = global(activity);

        assertEquals("android", global.clientType());
        assertEquals("1.0", global.getVersionName());
        assertTrue(global.isNetworkConnected());
        // With no active network the same call turns false, so the state is read from
        // ConnectivityManager on each call.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(global.isNetworkConnected());

        // A duration such as -5 that is not a known length gives LENGTH_SHORT.
        global.toast("plain", -5);
        idle();
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // The three-argument form with true shows a custom view whose R.id.message holds the text;
        // duration 1 gives LENGTH_LONG.
        global.toast("large", 1, true);
        idle();
        Toast large = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, large.getDuration());
        assertEquals("large", ((TextView) large.getView().findViewById(R.id.message)).getText().toString());

        // Activity loading window: empty text gives the default; counted shows need as many hides.
        global.showLoading("");
        // The newest text replaces the earlier one in the same loading window rather than adding a
        // second window.
        global.showLoading("again");
        idle();
        // The loading window's msg view stays attached after the first hide and detaches only
        // after the second.
        TextView msg = loadingMsg(activity);
        assertEquals("again", msg.getText().toString());
        global.hideLoading();
        idle();
        assertTrue(msg.isAttachedToWindow());
        global.hideLoading();
        idle();
        assertFalse(msg.isAttachedToWindow());
        // A null text, like the empty one above, gives the default text.
        global.showLoading(null);
        idle();
        assertEquals("加载中...", loadingMsg(activity).getText().toString());
    }

    private static TextView loadingMsg(Activity activity) {
        // The loading window is added straight to the activity's WindowManager, not to its view
        // tree, so it is found among the shadow's views by R.id.msg.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            View msg = view.findViewById(R.id.msg);
            if (msg != null) {
                return (TextView) msg;
            }
        }
        throw new AssertionError("no loading window");
    }

    @Test
    public void logoutAndKeyboard() {
        MainActivity activity = startApp().get();
        GlobalJSObj global = global(activity);
        CookieManager cookies = CookieManager.getInstance();
        // With both cookies set for Config.getBaseUrl(), isLogin is true and getUserId returns the
        // uid value.
        cookies.setCookie(Config.getBaseUrl(), "auth=token");
        cookies.setCookie(Config.getBaseUrl(), "uid=42");
        assertTrue(UserManager.isLogin());
        assertEquals("42", UserManager.getUserId());

        global.logout();
        assertFalse(UserManager.isLogin());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown against the root web view; closeKeyboard hides it only after
        // idle() runs the queued work.
        imm.showSoftInput(rootWebView(activity.getLABWindowManager().findShowingWindow()), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        global.closeKeyboard();
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void restartWindowManagerAndApp() {
        ActivityController<MainActivity> controller = startApp();
        MainActivity activity = controller.get();
        WindowManager wm = activity.getLABWindowManager();
        Window oldRoot = wm.findShowingWindow();
        WindowManagerJSObj windows = (WindowManagerJSObj) shadowOf(rootWebView(wm.findShowingWindow()))
                .getJavascriptInterface("WindowMgrJSObj");
        // A second window is pushed so the restart has more than the root to discard.
        windows.push("WebViewFrame", "second", "second", "second.html", "");
        idle();
        assertEquals("second", wm.findShowingWindow().getWindowId());

        // restartWindowManager leaves a new root Window object as the only stack entry, loading
        // the root url with LAB_TPL=index.
        global(activity).restartWindowManager();
        idle();
        Window root = wm.findShowingWindow();
        assertEquals("root", root.getWindowId());
        assertNotSame(oldRoot, root);
        assertEquals(1, ((FragmentStackView) activity.findViewById(R.id.fragment_stack_view)).getStackSize());
        assertEquals("http://localhost/index.html?LAB_TPL=index", shadowOf(rootWebView(root)).getLastLoadedUrl());

        // restartApp recreates the activity: the controller then returns a new activity, the old
        // one is destroyed, and the new one opens the same root url.
        global(activity).restartApp();
        idle();
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertTrue(activity.isActivityDestroyed());
        Window newRoot = recreated.getLABWindowManager().findShowingWindow();
        assertEquals("root", newRoot.getWindowId());
        assertEquals("http://localhost/index.html?LAB_TPL=index", shadowOf(rootWebView(newRoot)).getLastLoadedUrl());
    }
}
