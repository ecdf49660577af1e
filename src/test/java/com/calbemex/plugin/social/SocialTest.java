/*
 * Drives the social plugin's share and login through the page's script bridge. global starts the
 * app and stores the activity and page before returning the bridge, so each test calls it first.
 * shareAndTap opens the share board, checks its six labels, taps one view by id, and returns the
 * script the page received once the board has closed.
 */
package com.calbemex.plugin.social;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.GlobalJSObj;
import com.calbemex.umeng.social.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: plugin app-social, share through the board and sign-in.
 */
public class SocialTest extends LabTest {

    private MainActivity activity;
    private LABWebView page;

    private GlobalJSObj global() {
        activity = startApp().get();
        page = rootWebView(activity.getLABWindowManager().findShowingWindow());
        return (GlobalJSObj) shadowOf(page).getJavascriptInterface("GlobalJSObj");
    }

    /** Shares, taps the board's view with this id and returns the script sent to the page. */
    private String shareAndTap(GlobalJSObj global, String callbackId, int viewId) {
        global.execPlugin("app-social", "share", callbackId,
                "[{\"title\":\"T\",\"content\":\"hello\",\"url\":\"http://example.com/a\"}]");
        idle();
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        View content = board.getContentView();
        ArrayList<View> found = new ArrayList<View>();
        for (String name : new String[]{"微信", "朋友圈", "QQ空间", "新浪微博", "腾讯微博", "短信"}) {
            // findViewsWithText appends its matches, so the list is cleared after each label to
            // keep each check separate.
            content.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(name, !found.isEmpty());
            found.clear();
        }
        // Board items are found by the ids of their icon drawables, while any other view id taps
        // outside an item.
        content.findViewById(viewId).performClick();
        idle();
        assertFalse(board.isShowing());
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void shareReportsEachOutcome() {
        GlobalJSObj global = global();

        String js = shareAndTap(global, "s1", R.drawable.umeng_socialize_sms_on);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The SMS body is the content, a space, then the url.
        assertEquals("hello http://example.com/a", sms.getStringExtra("sms_body"));
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"s1\",true,0,\"分享成功\",false);", js);

        js = shareAndTap(global, "s2", R.drawable.umeng_socialize_qq_on);
        // A platform the board shows but that has no configuration fails with false and status 2.
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"s2\",false,2,\"未配置分享平台\",false);", js);

        // Tapping the board's content area rather than an item cancels the share.
        js = shareAndTap(global, "s3", R.id.animation_layout_content);
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"s3\",false,2,\"取消分享\",false);", js);
    }

    @Test
    public void loginMapsPlatformAndReportsAnswer() {
        GlobalJSObj global = global();

        // The platform name is trimmed and upper-cased. A known but unconfigured platform answers
        // success, with code -333 inside the JSON.
        global.execPlugin("app-social", "login", "l1", "[\" weixin \"]");
        idle();
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"l1\",true,0,"
                        + "{\"code\":\"-333\",\"msg\":\"未配置登录平台 WEIXIN\",\"data\":null},false);",
                shadowOf(page).getLastLoadedUrl());

        // An unknown platform is refused directly with false and status 2.
        global.execPlugin("app-social", "login", "l2", "[\"FACEBOOK\"]");
        idle();
        assertEquals("javascript:$.lab.pluginCallbackFromNative(\"l2\",false,2,\"不支持的平台:FACEBOOK\",false);",
                shadowOf(page).getLastLoadedUrl());
    }
}
