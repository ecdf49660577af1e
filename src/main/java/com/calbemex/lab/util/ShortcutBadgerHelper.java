/*
 * Sets or clears the launcher icon badge count through ShortcutBadger, using the application
 * instance as the context. Both methods catch and print any exception, so an exception from
 * ShortcutBadger does not reach the caller.
 */
package com.calbemex.lab.util;

import com.calbemex.lab.LABApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 手机 Shortcut Launcher Badge 辅助类
 */
public class ShortcutBadgerHelper {

    /**
     * 移除badge
     */
    public static void remove() {
        try {
            ShortcutBadger.removeCount(LABApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新 badge
     */
    public static void count(int badgeCount) {
        try {
            ShortcutBadger.applyCount(LABApplication.getInstance(), badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
