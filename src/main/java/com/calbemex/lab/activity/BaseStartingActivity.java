/*
 * A splash base activity that waits 1600 ms on the UI thread, then calls the subclass's
 * startMainActivity and finishes itself; onDestroy cancels the pending start.
 */
package com.calbemex.lab.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calbemex.lab.util.UiThreadHelper;

public abstract class BaseStartingActivity extends Activity {
    private Runnable startRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The runnable is kept in a field so onDestroy can remove this same instance from the UI
        // thread queue.
        UiThreadHelper.postDelayedOnUiThread(startRunnable = new Runnable() {
            @Override
            public void run() {
                startMainActivity();
                finish();
            }
        }, 1600);
    }

    @Override
    protected void onDestroy() {
        // A splash left (Back) or recreated (rotation) before the delay starts nothing.
        UiThreadHelper.removeCallbacks(startRunnable);
        super.onDestroy();
    }

    protected abstract void startMainActivity();
}
