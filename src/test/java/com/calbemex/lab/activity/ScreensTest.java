/*
 * Robolectric tests for the framework's ready-made screens: the splash delay, the guide pager and
 * its indicator, the starting window's minimum and maximum times, and the loading dialog. Time
 * moves only when `idleFor` advances the main looper's clock. Each timing assertion checks one
 * millisecond before a boundary and then at it, so a delay that is off by even a tick fails. The
 * starting-window test shares one hide counter across its four scenarios, so each expected count
 * includes the hides from earlier scenarios.
 */
package com.calbemex.lab.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbemex.app.LabTest;
import com.calbemex.app.LauncherActivity;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.R;
import com.calbemex.lab.widget.LABLoadingDialog;
import com.calbemex.lab.widget.StartingWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the screens the framework offers apps. */
public class ScreensTest extends LabTest {

    /**
     * Minimal concrete guide with three text pages, enough for `BaseGuideActivity` to build its
     * pager and indicator.
     */
    public static class Guide extends BaseGuideActivity {
        @Override
        protected int getCount() {
            return 3;
        }

        @Override
        protected View instantiateItem(ViewGroup container, int position) {
            // A new `TextView` is made on every call, labelled with its position, such as "page2"
            // for position 2.
            TextView page = new TextView(this);
            page.setText("page" + position);
            return page;
        }
    }

    @Test
    public void splashStartsMainAfterItsDelayAndLeaves() {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).create().get();
        // Nothing starts at 1599 ms and `MainActivity` starts at 1600 ms, which pins the splash
        // delay at exactly 1600 ms.
        idleFor(1599);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        idleFor(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // left with Back during the delay, it starts nothing
        ActivityController<LauncherActivity> left = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Back is pressed and the activity is torn down before the delay ends. Idling the full
        // 1600 ms afterwards shows the pending start was dropped rather than only postponed.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(1600);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void guidePagesFollowTheIndicator() {
        Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
        // Idling lets the pager attach its pages. A child count of 3 shows that every page of this
        // three-page guide is created, not only the shown one.
        idle();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, pager.getChildCount());
        // Moving the indicator drives the pager, so the indicator must be wired to the pager.
        guide.mIndicator.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void startingWindowKeepsItsMinimumAndMaximumTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener change a count that the test can then
        // read. The count rises through 1, 2, 3 and 4 across the scenarios below.
        final int[] hidden = new int[1];
        StartingWindow.OnHideListener onHide = new StartingWindow.OnHideListener() {
            @Override
            public void onHide() {
                hidden[0]++;
            }
        };

        // A maximum below the 2500 ms minimum is raised to it.
        new StartingWindow(activity, onHide, R.drawable.progress_indeterminate).show(1000);
        // `show(1000)` asks for a 1000 ms maximum, but the hide still happens at 2500 ms: the
        // count is 0 at 2499 ms and 1 at 2500 ms.
        idleFor(2499);
        assertEquals(0, hidden[0]);
        idleFor(1);
        assertEquals(1, hidden[0]);

        // Closing early waits for the minimum; past it, it closes at once.
        StartingWindow window = new StartingWindow(activity, onHide, R.drawable.progress_indeterminate);
        window.show();
        idleFor(1000);
        // This dismiss comes 1000 ms after show, so the hide is held for the remaining 1500 ms of
        // the minimum: nothing at 1000+1499 and a hide at 2500.
        window.dismiss(true);
        idleFor(1499);
        assertEquals(1, hidden[0]);
        idleFor(1);
        assertEquals(2, hidden[0]);
        window = new StartingWindow(activity, onHide, R.drawable.progress_indeterminate);
        window.show();
        idleFor(3000);
        // Dismissing at 3000 ms is past the minimum, so the hide happens inside the call, with no
        // idling needed.
        window.dismiss(true);
        assertEquals(3, hidden[0]);

        // The default maximum is 8000 ms.
        new StartingWindow(activity, onHide, R.drawable.progress_indeterminate).show();
        // `show()` without an argument hides at 8000 ms, not at 7999.
        idleFor(7999);
        assertEquals(3, hidden[0]);
        idleFor(1);
        assertEquals(4, hidden[0]);
    }

    @Test
    public void loadingDialogShowsItsMessageAndIgnoresBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // `setMessage` returns the dialog, so creation and the message chain into one expression.
        LABLoadingDialog dialog = LABLoadingDialog.createDialog(activity).setMessage("Loading");
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // Back is ignored: the dialog is still showing afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    /**
     * Advances the main looper's clock by `ms` and runs every task that falls due within that
     * span.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
