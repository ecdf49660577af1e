/*
 * Drives native plugin calls and checks the callback script each call leaves as the WebView's last
 * loaded URL. Each assertion reads that URL through sent() and compares it with the script that
 * js() builds from the callback id, success flag, status number, message literal and keep flag. So
 * every check depends on a call loading exactly one script, or none at all. The tests use three
 * entry points: the page bridge object, a PluginManager built from hand-made entries, and
 * PluginCallbackContext used directly.
 */
package com.calbemex.lab.plugin;

import android.webkit.WebView;

import com.calbemex.app.LabTest;
import com.calbemex.app.MainActivity;
import com.calbemex.lab.jsinterface.GlobalJSObj;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: plugin calls from the page through GlobalJSObj.execPlugin, PluginManager's statuses and
 * the callback keep rules.
 */
public class PluginCallTest extends LabTest {

    /**
     * Both fields are set afresh by start() before each test; webView is the root WebView of the
     * showing window, and its Robolectric shadow exposes both the bridge object and the loaded
     * URLs.
     */
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        activity = startApp().get();
        webView = rootWebView(activity.getLABWindowManager().findShowingWindow());
    }

    /**
     * Only the last loaded URL is kept, so an assertion that it did not change is how a test shows
     * that a call sent nothing.
     */
    private String sent() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * message is pasted in as it is, so callers pass a JavaScript literal, either a quoted string
     * or a bare number such as 3; the id is pasted as given too, so an escaped id must be passed
     * already escaped.
     */
    private static String js(String id, boolean success, int status, String message, boolean keep) {
        return "javascript:$.lab.pluginCallbackFromNative(\"" + id + "\"," + success + "," + status
                + "," + message + "," + keep + ");";
    }

    @Test
    public void pageCallsPluginAndGetsEachStatus() {
        // The bridge object is fetched from the WebView under the name GlobalJSObj, the same
        // object page script calls.
        GlobalJSObj global = (GlobalJSObj) shadowOf(webView).getJavascriptInterface("GlobalJSObj");

        // Statuses seen in this test are 0 for OK, 4 for an unknown service, 3 for an action the
        // plugin does not take, and 5 for args text that is not a JSON array.
        global.execPlugin("common", "openBrowser", "cb1", "[{\"url\":\"http://localhost/x\"}]");
        assertEquals(js("cb1", true, 0, "\"OK\"", false), sent());

        global.execPlugin("nosuch", "go", "cb2", "[]");
        assertEquals(js("cb2", false, 4, "\"CLASS_NOT_FOUND_EXCEPTION\"", false), sent());

        global.execPlugin("common", "nosuch", "cb3", "[{}]");
        assertEquals(js("cb3", false, 3, "\"INVALID_ACTION\"", false), sent());

        // Malformed args fail with status 5 even though the service and action both exist.
        global.execPlugin("common", "openBrowser", "cb4", "{not json");
        assertEquals(js("cb4", false, 5, "\"JSON_EXCEPTION\"", false), sent());
    }

    @Test
    public void managerReportsThrowingAndUncreatablePluginsAndSkipsLateInvalidAction() {
        // Throws for the action throw; for any other action it answers with its own entry's
        // service name and then returns false, a return that would otherwise report the action as
        // invalid.
        LABPlugin plugin = new LABPlugin() {
            @Override
            public boolean execute(String action, JSONArray args, PluginCallbackContext callbackContext) {
                if ("throw".equals(action)) {
                    throw new IllegalStateException("boom");
                }
                callbackContext.success(pluginEntry.service);
                return false;
            }
        };
        // The second entry names the abstract LABPlugin class itself, so creating an instance
        // fails and the manager has to report that service as not found.
        PluginManager manager = new PluginManager(activity, Arrays.asList(
                new PluginEntry("test", plugin),
                new PluginEntry("abstract", LABPlugin.class, false)));

        manager.exec(webView, "test", "throw", "c1", "[]");
        // An exception from execute becomes status 2, with the exception's message as the string
        // literal.
        assertEquals(js("c1", false, 2, "\"boom\"", false), sent());

        // Answered already: the false return's INVALID_ACTION does not follow.
        manager.exec(webView, "test", "answer", "c2", "[]");
        assertEquals(js("c2", true, 0, "\"test\"", false), sent());

        manager.exec(webView, "abstract", "go", "c3", "[]");
        assertEquals(js("c3", false, 4, "\"CLASS_NOT_FOUND_EXCEPTION\"", false), sent());
        // After the failed creation the manager holds no instance for that service.
        assertNull(manager.getPlugin("abstract"));

        // No callback id: nothing is sent.
        manager.exec(webView, "nosuch", "go", "NULL", "[]");
        // The last URL is still c3's script, which shows that the call with id NULL loaded
        // nothing.
        assertEquals(js("c3", false, 4, "\"CLASS_NOT_FOUND_EXCEPTION\"", false), sent());
    }

    @Test
    public void keepCallbackRules() {
        // By result (default): the first result ends the callback, later ones are dropped.
        PluginCallbackContext byResult = new PluginCallbackContext("k1", webView);
        byResult.success("a");
        assertEquals(js("k1", true, 0, "\"a\"", false), sent());
        // The default keep type ends the callback on its first result.
        assertTrue(byResult.isFinished());
        byResult.error("late");
        // The script is unchanged, so the late error was dropped.
        assertEquals(js("k1", true, 0, "\"a\"", false), sent());

        // Kept: every result goes out and asks the page to keep its callback; NO_RESULT is success.
        PluginCallbackContext kept = new PluginCallbackContext("k%2", webView, CallbackContext.KEEP_TYPE_TRUE);
        kept.sendResult(new PluginResult(PluginResult.Status.NO_RESULT));
        assertEquals(js("k\\u00252", true, 1, "\"NO_RESULT\"", true), sent());
        // error with an int sends the bare literal 3 with status 2, and keep stays true.
        kept.error(3);
        assertEquals(js("k\\u00252", false, 2, "3", true), sent());
        assertFalse(kept.isFinished());

        // Keep type 3 is refused with IllegalArgumentException, and the type set earlier stays in
        // force.
        try {
            kept.setKeepCallbackType(3);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(CallbackContext.KEEP_TYPE_TRUE, kept.getKeepCallbackType());
        }

        // An invalid id sends nothing but still finishes.
        PluginCallbackContext noId = new PluginCallbackContext("", webView);
        // The empty string counts as an invalid id here.
        noId.success();
        assertTrue(noId.isFinished());
        assertEquals(js("k\\u00252", false, 2, "3", true), sent());
    }
}
