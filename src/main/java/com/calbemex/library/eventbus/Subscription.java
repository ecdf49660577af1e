/*
 * Records one registration: event type, scope, callback, priority and thread mode. equals compares
 * the type by value and scope and callback by identity, and ignores priority and active, so a
 * second subscribe that differs only in priority counts as a duplicate. active is volatile because
 * unsubscribe clears it under the bus lock while queued deliveries may read it on other threads.
 */
package com.calbemex.library.eventbus;

/**
 * 事件在订阅的时候创建该对象。
 */
final class Subscription {
    final String eventType;
    final Object scope;
    /**
     * 订阅者，需要实现onEvent方法。
     */
    final EventCallback eventCallback;
    final int priority;
    final ThreadMode threadMode;

    /**
     * 订阅者是否已经取消订阅。
     */
    volatile boolean active = true;

    public Subscription(String eventType, Object scope, EventCallback eventCallback, int priority, ThreadMode threadMode) {
        this.eventType = eventType;
        this.scope = scope;
        this.eventCallback = eventCallback;
        this.priority = priority;
        this.threadMode = threadMode;
    }

    @Override
    public boolean equals(Object o) {
        Subscription that = (Subscription) o;
        return eventType.equals(that.eventType) &&
                scope == that.scope &&
                eventCallback == that.eventCallback &&
                threadMode == that.threadMode;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "eventType='" + eventType + '\'' +
                ", scope=" + scope +
                ", eventCallback=" + eventCallback +
                ", priority=" + priority +
                ", threadMode=" + threadMode +
                ", active=" + active +
                '}';
    }
}
