/*
 * Counts how many times each value was added, using a HashMap, and drops a value once its count
 * falls to zero or below. For example, increase("a") twice gives a count of 2, and decrease("a",
 * 3) then removes "a"; a subtractor below 1 changes nothing. remove drops a value whatever its
 * count, and values returns the live key set without counts. It has no locking of its own.
 */
package com.calbemex.library.eventbus;

import java.util.HashMap;
import java.util.Set;

public class ValueCountSet<E> {

    private HashMap<E, Integer> map;

    public ValueCountSet() {
        map = new HashMap<>();
    }

    public void increase(E object) {
        Integer i = map.get(object);
        if (i == null) {
            i  = 1;
        } else {
            i = i + 1;
        }
        map.put(object, i);
    }

    public void decrease(E object) {
        decrease(object, 1);
    }

    public void decrease(E object, int subtractor) {
        if (subtractor < 1) {
            return;
        }

        Integer i = map.get(object);
        if (i != null) {
            int newI = i - subtractor;
            if (newI <= 0) {
                map.remove(object);
            } else {
                map.put(object, newI);
            }
        }
    }

    public boolean contains(E object) {
        return map.containsKey(object);
    }

    public boolean remove(E object) {
        return map.remove(object) != null;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Set<E> values() {
        return map.keySet();
    }

    @Override
    public String toString() {
        return "ValueCountSet{" +
                map +
                '}';
    }
}
