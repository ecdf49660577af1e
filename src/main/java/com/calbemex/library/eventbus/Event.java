/*
 * Mutable holder for an event's type string, package-visible to the bus.
 */
package com.calbemex.library.eventbus;

/**
 * 事件基类，订阅者按type接收事件。
 */
public class Event {
    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
