package com.calbemex.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.calbemex.lab.LABWebView;
import com.calbemex.lab.Window;
import com.calbemex.lab.eventbus.LABEventBus;
import com.calbemex.lab.resmgr.ResourceManager;
import com.calbemex.lab.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: each test is a fresh process for the framework's
 * per-process singletons, and starts the app as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LabTest {

    /** Launcher, its delay, then the main activity it starts, created and shown. */
    protected static ActivityController<MainActivity> startApp() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Advances the main-looper clock past the launcher's delay so its start intent exists.
        shadowOf(Looper.getMainLooper()).idleFor(1600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // The main activity is built from that intent, as the launcher would start it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    protected static void idle() {
        // Runs everything already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first LABWebView under a view: a window's root page. */
    protected static LABWebView findWebView(View view) {
        // Depth-first in child order; null when there is no LABWebView under the view.
        if (view instanceof LABWebView) {
            return (LABWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LABWebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static LABWebView rootWebView(Window window) {
        return findWebView(window.getView());
    }

    @Before
    public void startProcess() throws Exception {
        // UserManager keeps the CookieManager of the process; Robolectric makes one per test.
        set(UserManager.class, null, "cookieManager", CookieManager.getInstance());
    }

    @After
    public void endProcess() throws Exception {
        set(LABEventBus.class, null, "eventBus", null);
        ResourceManager rm = ResourceManager.getInstance();
        set(ResourceManager.class, rm, "isPrepareCalled", false);
        set(ResourceManager.class, rm, "isReady", false);
        set(ResourceManager.class, rm, "prepareLatch", new CountDownLatch(1));
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        // The fields are private, so setAccessible is needed to write them. A null target writes a
        // static field.
        field.setAccessible(true);
        field.set(target, value);
    }
}
