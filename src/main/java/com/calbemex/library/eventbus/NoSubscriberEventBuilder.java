/*
 * Makes the replacement event posted when orig finds no subscriber.
 */
package com.calbemex.library.eventbus;

public interface NoSubscriberEventBuilder {
    Event build(Event orig);
}
