/*
 * Keeps up to maxPoolSize spare events on a synchronized stack: get pops the one recycled most
 * recently or returns null when empty, and recycle discards events once the cap is reached. The
 * list's initial capacity is capped at 64.
 */
package com.calbemex.library.eventbus;

import java.util.ArrayList;

public class EventPool<E extends Event> {
    private ArrayList<E> cache;
    private int maxPoolSize;

    public EventPool(int maxPoolSize) {
        if (maxPoolSize < 1) {
            throw new IllegalArgumentException();
        }
        this.maxPoolSize = maxPoolSize;
        this.cache = new ArrayList<>(maxPoolSize > 64 ? 64 : maxPoolSize);
    }

    public synchronized E get() {
        int count = cache.size();
        return count == 0 ? null : cache.remove(count - 1);
    }

    public synchronized void recycle(E event) {
        if (cache.size() < maxPoolSize) {
            cache.add(event);
        }
    }
}
