/*
 * Tests the generic EventBus with LABEvent payloads, keyed by event type strings. The tests cover
 * priority order and cancel, delivery in each thread mode, sticky events, scopes, and LABEvent's
 * JSON-array encoding. Deliveries are recorded into the got list as name:value strings, and the
 * tests read got in order, so they rely on PostThread delivery finishing inside post. The thread
 * checks compare the thread each callback ran on with the test thread and with a separate poster
 * thread.
 */
package com.calbemex.library.eventbus;

import android.app.Application;
import android.os.Looper;

import com.calbemex.lab.eventbus.LABEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bus the pages' events go through (job 8), and LABEvent's encoding and parsing. The bus reads
 * the main looper, so this runs under Robolectric, without the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own bus and no
     * subscriptions or sticky events carry over.
     */
    private final EventBus<LABEvent> bus = new EventBus<>();
    /**
     * Synchronized because background and async callbacks add to it from other threads.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());

    private EventCallback<LABEvent> record(final String name) {
        // Records the callback's name plus the event's first value read by optString(null), so
        // value a gives low:a.
        return (event, scope, threadMode) -> got.add(name + ":" + event.optString(null));
    }

    /**
     * The type decides which subscribers get the event, and the value becomes its single
     * parameter.
     */
    private static LABEvent event(String type, String value) {
        LABEvent event = new LABEvent(value);
        event.setType(type);
        return event;
    }

    @Test
    public void priorityOrderAndCancel() {
        // Higher priority goes first, and equal priorities keep subscription order: high, high2,
        // then low.
        bus.subscribe("t", null, record("low"), 0, ThreadMode.PostThread, false);
        bus.subscribe("t", null, record("high"), 5, ThreadMode.PostThread, false);
        bus.subscribe("t", null, record("high2"), 5, ThreadMode.PostThread, false);
        bus.post(event("t", "a"));
        assertEquals(Arrays.asList("high:a", "high2:a", "low:a"), got);

        // A PostThread subscriber may stop the event going on to lower priorities; others may not.
        bus.subscribe("t", null, (event, scope, mode) -> bus.cancelEventDelivery(event), 10, ThreadMode.PostThread, false);
        // The priority-10 subscriber cancels, so none of the three lower ones records b and got
        // stays at 3.
        bus.post(event("t", "b"));
        assertEquals(3, got.size());
        // post itself throws EventBusException here, because the cancel from a MainThread
        // subscriber is refused.
        bus.subscribe("m", null, (event, scope, mode) -> bus.cancelEventDelivery(event), 0, ThreadMode.MainThread, false);
        try {
            bus.post(event("m", "c"));
            fail();
        } catch (EventBusException expected) {
        }
        try {
            // A cancel made outside any delivery is refused as well.
            bus.cancelEventDelivery(event("t", "d"));
            fail();
        } catch (EventBusException expected) {
        }
    }

    @Test
    public void threadModes() throws Exception {
        final Map<String, Thread> threads = new ConcurrentHashMap<>();
        // One subscriber per thread mode stores the thread it ran on, keyed by mode name plus
        // event value, such as PostThread1.
        for (final ThreadMode mode : ThreadMode.values()) {
            bus.subscribe("t", (event, scope, m) -> threads.put(mode + ((LABEvent) event).optString(null), Thread.currentThread()), mode);
        }
        EventCallback<LABEvent> dropped = record("dropped");
        // Subscribed with this test as its scope so it can be unsubscribed while its main-thread
        // delivery is still queued.
        bus.subscribe("t", this, dropped, ThreadMode.MainThread);
        Thread main = Thread.currentThread();

        bus.post(event("t", "1"));
        // When posted on the main thread, PostThread and MainThread subscribers both run inline on
        // it.
        assertSame(main, threads.get("PostThread1"));
        assertSame(main, threads.get("MainThread1"));
        Thread poster = new Thread(() -> bus.post(event("t", "2")));
        poster.start();
        poster.join();
        // When posted from another thread, PostThread and BackgroundThread run on that poster
        // thread, while MainThread waits in the main looper's queue.
        assertSame(poster, threads.get("PostThread2"));
        assertSame(poster, threads.get("BackgroundThread2"));
        assertNull(threads.get("MainThread2"));
        // Unsubscribed while its event waits for the main thread: it is not delivered.
        got.clear();
        // Unsubscribing before the looper runs makes the queued delivery to dropped be skipped,
        // while the other MainThread subscriber still runs.
        bus.unsubscribe("t", this, dropped);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, threads.get("MainThread2"));
        assertEquals(Collections.emptyList(), got);
        // Waits up to 100 rounds of 20 ms for the entries delivered on other threads.
        for (int i = 0; i < 100 && threads.size() < 8; i++) {
            Thread.sleep(20);
        }
        // A BackgroundThread event posted from the main thread, and every Async event, run on
        // threads that are neither the test thread nor the poster.
        for (String name : new String[]{"BackgroundThread1", "Async1", "Async2"}) {
            Thread thread = threads.get(name);
            assertTrue(name, thread != null && thread != main && thread != poster);
        }
    }

    @Test
    public void stickyEventsAndScopes() {
        LABEvent first = event("s", "1");
        LABEvent second = event("s", "2");
        // A sticky event posted before any subscriber is kept and delivered at once to a
        // subscriber that asks for sticky events; the plain subscriber gets nothing.
        bus.postSticky(first);
        bus.subscribe("s", null, record("sticky"), ThreadMode.PostThread, true);
        bus.subscribe("s", null, record("plain"), ThreadMode.PostThread, false);
        assertEquals(Collections.singletonList("sticky:1"), got);
        bus.postSticky(second);
        // second has replaced first as the sticky event for the type, so removing first finds
        // nothing.
        assertFalse(bus.removeStickyEvent(first));
        assertSame(second, bus.getStickyEvent("s"));
        // Removing by type returns the removed event, and afterwards the late sticky subscriber
        // gets no replay.
        assertSame(second, bus.removeStickyEvent("s"));
        bus.subscribe("s", null, record("late"), ThreadMode.PostThread, true);
        assertEquals(Arrays.asList("sticky:1", "sticky:2", "plain:2"), got);

        // A scope's subscriptions are counted per type; unregister removes all that remain.
        Object scope = new Object();
        EventCallback<LABEvent> a = record("a");
        EventCallback<LABEvent> b = record("b");
        // The scope groups subscriptions: x holds two and y holds one.
        bus.subscribe("x", scope, a);
        bus.subscribe("x", scope, b);
        bus.subscribe("y", scope, a);
        try {
            // The same scope, type and callback a second time is refused.
            bus.subscribe("x", scope, a);
            fail();
        } catch (EventBusException expected) {
        }
        bus.unsubscribe("x", scope, a);
        got.clear();
        bus.post(event("x", "3"));
        assertEquals(Collections.singletonList("b:3"), got);
        // unregister drops the scope's remaining subscriptions, b on x and a on y, so neither
        // event 4 is recorded.
        bus.unregister(scope);
        assertFalse(bus.isRegistered(scope));
        bus.post(event("x", "4"));
        bus.post(event("y", "4"));
        assertEquals(Collections.singletonList("b:3"), got);
        // Unsubscribing each of a scope's subscriptions unregisters it too.
        bus.subscribe("z", scope, a);
        bus.unsubscribe("z", scope, a);
        assertFalse(bus.isRegistered(scope));
    }

    @Test
    public void labEventEncodingAndParsing() throws Exception {
        // getEncodedStr writes the params as a JSON array: a string with its quotes escaped, null
        // as an empty string, and a number bare.
        assertEquals("[\"say \\\"hi\\\"\"]", new LABEvent("say \"hi\"").getEncodedStr());
        assertEquals("[\"\"]", new LABEvent((String) null).getEncodedStr());
        assertEquals("[5]", new LABEvent(5).getEncodedStr());
        assertEquals("[1,2]", LABEvent.fromParams(new JSONArray("[1,2]")).getEncodedStr());

        // fromEncodedStr parses the array, and getInt() with no index reads index 0.
        LABEvent parsed = LABEvent.fromEncodedStr("[3,\"x\",{\"k\":true}]");
        assertEquals(3, parsed.getInt());
        assertEquals("x", parsed.getString(1));
        assertTrue(parsed.getJSONObject(2).getBoolean("k"));
        assertEquals(3, parsed.length());
        // optBoolean reads the string TRUE as true.
        assertTrue(new LABEvent("TRUE").optBoolean(false));

        // Malformed text reads as empty; filling one such event's params leaves the others empty.
        LABEvent bad = LABEvent.fromEncodedStr("[oops");
        // A parse failure leaves no params, and opt reads fall back to their default, 7 here.
        assertEquals(0, bad.length());
        assertEquals(7, bad.optInt(7));
        bad.getParams().put(1);
        assertEquals(0, LABEvent.fromEncodedStr("oops").length());

        // The empty event holds no value: opt* give their defaults, get* fail.
        LABEvent empty = LABEvent.emptyEvent();
        assertEquals("d", empty.optString("d"));
        try {
            empty.getBoolean();
            fail();
        } catch (JSONException expected) {
        }
    }
}
