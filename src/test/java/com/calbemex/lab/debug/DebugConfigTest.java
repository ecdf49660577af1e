/*
 * Tests the hidden debug entry and its configuration screen. Edge taps on `MainActivity` start
 * `DebugConfigActivity`. That screen fills unset preferences from the XML defaults, and its menu
 * items load presets and save or restore two configuration slots. Finally `Config.loadConfig`
 * rebuilds the app's settings from whatever preferences are active. Every step works on the one
 * default `SharedPreferences`, so the order of menu clicks decides which values each assertion
 * sees.
 */
package com.calbemex.lab.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.Config;
import com.calbemex.lab.R;
import com.calbemex.lab.util.DisplayUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the debug configuration screen, its slots, and Config reading its preferences. */
public class DebugConfigTest extends LabTest {

    @Test
    public void edgeGestureOpensScreenWhoseValuesConfigReads() {
        MainActivity main = startApp().get();
        assertTrue(Config.ENABLE_DEBUG_CONFIG);
        // The screen width sets both x positions: a press at `width / 2` falls outside the edge
        // strip, while one at `width - 5` falls inside it.
        int width = DisplayUtils.getDisplayMetrics().widthPixels;

        // A press far from the edge does not count; then three presses in the right-edge strip,
        // each released away from it within 500 ms.
        tap(main, width / 2, width / 2);
        // Three edge taps, each pressed 5 px from the right edge and released 100 px from it. A
        // "LAB" toast appears after the second tap, and an activity starts only after the third.
        for (int i = 1; i <= 3; i++) {
            tap(main, width - 5, width - 100);
            if (i == 2) {
                assertEquals("LAB", ShadowToast.getTextOfLatestToast());
            }
            if (i < 3) {
                assertNull(shadowOf(main).getNextStartedActivity());
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DebugConfigActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the very intent that the gesture produced.
        DebugConfigActivity debug = Robolectric.buildActivity(DebugConfigActivity.class, intent).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(debug);
        // Unset keys are filled from res/xml/config.xml.
        assertEquals("http://localhost/", prefs.getString("debug_base_url", null));
        assertEquals("index.html?LAB_TPL=index", prefs.getString("debug_root_url", null));

        // The beta preset replaces the base URL, empties the root URL and turns remote templates
        // on.
        menu(debug, R.id.beta_config);
        String beta = prefs.getString("debug_base_url", null);
        assertNotEquals("http://localhost/", beta);
        assertEquals("", prefs.getString("debug_root_url", null));
        assertTrue(prefs.getBoolean("debug_load_remote_tpl", false));
        // The preference fragment sits in `android.R.id.content`. Unticking the checkbox there
        // writes the preference before the slot is saved.
        PreferenceFragment fragment = (PreferenceFragment) debug.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference("use_web_view_frame_recycler")).setChecked(false);
        // Slot one captures the beta values with the frame recycler off.
        menu(debug, R.id.save_first_config);

        // The default preset restores the XML values. Slot two is then saved from them with the
        // recycler ticked.
        menu(debug, R.id.default_config);
        assertEquals("http://localhost/", prefs.getString("debug_base_url", null));
        assertFalse(prefs.getBoolean("debug_load_remote_tpl", true));
        ((CheckBoxPreference) fragment.findPreference("use_web_view_frame_recycler")).setChecked(true);
        menu(debug, R.id.save_second_config);

        // Loading each slot in turn restores its own URL values and recycler flag, so the two
        // slots are stored apart.
        menu(debug, R.id.first_config);
        assertEquals(beta, prefs.getString("debug_base_url", null));
        assertFalse(prefs.getBoolean("use_web_view_frame_recycler", true));
        menu(debug, R.id.second_config);
        assertEquals("index.html?LAB_TPL=index", prefs.getString("debug_root_url", null));
        assertTrue(prefs.getBoolean("use_web_view_frame_recycler", false));
        // Slot one is left active, so the `Config` checks below see the beta values.
        menu(debug, R.id.first_config);

        // The next start's Config reads the debug preferences; rootType and defaultUseTpl still
        // come from the XML.
        Config.loadConfig(debug.getApplication());
        // `Config` now returns the preference values from slot one: the beta base URL, an empty
        // root URL, remote templates on and the recycler off.
        assertEquals(beta, Config.getBaseUrl());
        assertEquals("", Config.getRootUrl());
        assertTrue(Config.isLoadRemoteTpl());
        assertFalse(Config.useWebViewFrameRecycler());
        assertEquals("WebViewFrame", Config.getRootType());
        assertTrue(Config.isDefaultUseTpl());
    }

    /**
     * One tap: press at `downX`, wait 100 ms, then release at `upX` with the same down time, so
     * both events belong to one gesture. It then idles another 100 ms, so each tap takes 200 ms in
     * all. The y position is fixed at 100.
     */
    private static void tap(Activity activity, float downX, float upX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, upX, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Selects the options-menu item with this id through Robolectric's activity shadow.
     */
    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }
}
