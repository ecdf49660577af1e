/*
 * Calls the common, dialog and contacts plugins through the page's script bridge. Each test checks
 * the answer script last loaded into the page, along with the intents, dialogs and content queries
 * the call causes. start brings up the app and finds the bridge before each test, and ok builds
 * the success answer for an id with the message as raw JavaScript. The contacts test registers a
 * fake provider whose rows and query count it controls, and awaitContacts waits because the answer
 * can arrive after execPlugin returns.
 */
package com.calbemex.plugin.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.LABWebView;
import com.calbemex.lab.jsinterface.GlobalJSObj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: plugins common (sendSms, openBrowser), dialog (confirm) and common-contacts.
 */
public class CommonPluginsTest extends LabTest {

    private MainActivity activity;
    private LABWebView webView;
    private GlobalJSObj global;

    @Before
    public void start() {
        activity = startApp().get();
        webView = rootWebView(activity.getLABWindowManager().findShowingWindow());
        global = (GlobalJSObj) shadowOf(webView).getJavascriptInterface("GlobalJSObj");
    }

    private static String ok(String id, String message) {
        return "javascript:$.lab.pluginCallbackFromNative(\"" + id + "\",true,0," + message + ",false);";
    }

    private String sent() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void smsAndBrowserStartTheirActivities() {
        global.execPlugin("common", "sendSms", "s1", "[{\"message\":\"hello\"}]");
        // The answer is already sent when execPlugin returns.
        assertEquals(ok("s1", "\"OK\""), sent());
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS composer is reached through this MIME type, with the text in the sms_body extra.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        global.execPlugin("common", "openBrowser", "b1", "[{\"url\":\"http://localhost/page\"}]");
        assertEquals(ok("b1", "\"OK\""), sent());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The url from the arguments becomes the intent's data.
        assertEquals(Uri.parse("http://localhost/page"), browser.getData());
    }

    @Test
    public void confirmAnswersWithItsButtonsAndCancel() {
        global.execPlugin("dialog", "confirm", "d1", "[{\"msg\":\"Sure?\",\"positiveText\":\"Yes\"}]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        TextView positive = (TextView) dialog.findViewById(R.id.positive_btn);
        assertEquals("Yes", positive.getText().toString());
        // The negative button keeps its default text when the request gives none.
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.negative_btn)).getText().toString());
        positive.performClick();
        assertEquals(ok("d1", "true"), sent());
        // Clicking a button both answers and dismisses the dialog.
        assertFalse(dialog.isShowing());

        global.execPlugin("dialog", "confirm", "d2", "[{\"msg\":\"Sure?\"}]");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without positiveText the positive button shows its default text.
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.positive_btn)).getText().toString());
        dialog.findViewById(R.id.negative_btn).performClick();
        assertEquals(ok("d2", "false"), sent());

        global.execPlugin("dialog", "confirm", "d3", "[{\"msg\":\"Sure?\",\"cancelable\":true}]");
        // Cancelling is allowed only because cancelable is true; after idling, the cancel answers
        // false.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(ok("d3", "false"), sent());
    }

    @Test
    public void contactsComeFromTheProviderAndAreCachedOnceFound() throws Exception {
        // No provider answers (no cursor): an error, not a crash.
        awaitContacts("c0", "javascript:$.lab.pluginCallbackFromNative(\"c0\",false,2,\"读取联系人失败\",false);");
        // The anonymous provider reads and changes these, so they must be final references, and
        // the count therefore sits in a one-element array.
        final List<Object[]> rows = new ArrayList<>();
        final int[] queries = {0};
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The plugin must query the phone data URI and nothing else.
                assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, uri);
                queries[0]++;
                // The cursor uses the plugin's own projection, so each row must list its values in
                // that order.
                MatrixCursor cursor = new MatrixCursor(projection);
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
                return cursor;
            }

            // Not used by the plugin.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        // None yet: an empty list, not cached.
        awaitContacts("c1", ok("c1", "[]"));
        // Rows are number, name (the plugin's projection order).
        rows.add(new Object[]{"5550101", "Ann"});
        rows.add(new Object[]{"5550102", "Bob"});
        String both = "[{\"number\":\"5550101\",\"name\":\"Ann\"},{\"number\":\"5550102\",\"name\":\"Bob\"}]";
        awaitContacts("c2", ok("c2", both));
        // Two queries, for c1 and c2; c0 ran before any provider was registered.
        assertEquals(2, queries[0]);

        // With the rows cleared, a fresh query would find none, so a full answer for c3 shows it
        // came from the cache.
        rows.clear();
        global.execPlugin("common-contacts", "get", "c3", "[]");
        // The cached answer is sent during the call with no waiting, and the query count stays at
        // 2.
        assertEquals(ok("c3", both), sent());
        assertEquals(2, queries[0]);
    }

    private void awaitContacts(String id, String expected) throws InterruptedException {
        global.execPlugin("common-contacts", "get", id, "[]");
        // Polls up to 500 times at 10 ms each, about 5 s, for a script naming this id in quotes,
        // idling so main-thread work can run.
        for (int i = 0; i < 500 && !sent().contains("\"" + id + "\""); i++) {
            Thread.sleep(10);
            idle();
        }
        // The whole script is compared after the wait, so a timeout shows up as a mismatch here.
        assertEquals(expected, sent());
    }
}
