/*
 * Checks that a bounded event pool hands recycled events back newest first and drops any beyond
 * its size, and that copying an event carries over its common fields.
 */
package com.calbemex.library.eventbus;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** Job 23: the event pool and the common event. */
public class EventPoolTest {

    @Test
    public void poolReusesUpToItsSize() {
        EventPool<BaseEvent> pool = new EventPool<>(2);
        assertNull(pool.get());
        BaseEvent a = BaseEvent.obtain("a"), b = BaseEvent.obtain("b");
        pool.recycle(a);
        pool.recycle(b);
        // The pool already holds two events, so this third one is dropped rather than stored.
        pool.recycle(BaseEvent.obtain("c"));
        // Events come back last in, first out: b, then a, then nothing.
        assertSame(b, pool.get());
        assertSame(a, pool.get());
        assertNull(pool.get());
        try {
            new EventPool<BaseEvent>(0);
            fail("size 0");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void obtainCopiesTheCommonFields() {
        Object obj = new Object();
        // The inner event sets the common fields, and the outer obtain copies them into a new
        // event.
        BaseEvent copy = BaseEvent.obtain(BaseEvent.obtain("t", 3, 4, "s", obj));
        assertEquals("t", copy.getType());
        assertEquals(3, copy.argInt);
        assertEquals("s", copy.argStr);
        assertSame(obj, copy.<Object>getObj());
    }
}
