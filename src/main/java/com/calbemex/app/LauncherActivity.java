package com.calbemex.app;

import android.content.Intent;

import com.calbemex.lab.activity.BaseStartingActivity;

/**
 * Launcher: the splash, then the main activity.
 */
public class LauncherActivity extends BaseStartingActivity {

    /**
     * The base class calls this to leave the splash for MainActivity.
     */
    @Override
    protected void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
