/*
 * Holds the settings an EventBus copies in its constructor, with fluent setters that return the
 * same builder. Unless replaced, every builder uses one static cached thread pool, so buses built
 * with defaults share threads. Turning on no-subscriber events requires a non-null
 * NoSubscriberEventBuilder, which sendNoSubscriberEvent checks; passing false stores whatever
 * builder is given, even null.
 */
package com.calbemex.library.eventbus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBusBuilder {
    private final static ExecutorService DEFAULT_EXECUTOR_SERVICE = Executors.newCachedThreadPool();
    boolean logNoSubscriberMessages = true;
    boolean sendNoSubscriberEvent = false;
    NoSubscriberEventBuilder noSubscriberEventBuilder;
    ExecutorService executorService = DEFAULT_EXECUTOR_SERVICE;

    /**
     * Default: true
     */
    public EventBusBuilder logNoSubscriberMessages(boolean logNoSubscriberMessages) {
        this.logNoSubscriberMessages = logNoSubscriberMessages;
        return this;
    }

    /**
     * Default: false
     */
    public EventBusBuilder sendNoSubscriberEvent(boolean sendNoSubscriberEvent, NoSubscriberEventBuilder noSubscriberEventBuilder) {
        if (sendNoSubscriberEvent && noSubscriberEventBuilder == null) {
            throw new NullPointerException("builder == null");
        }
        this.sendNoSubscriberEvent = sendNoSubscriberEvent;
        this.noSubscriberEventBuilder = noSubscriberEventBuilder;
        return this;
    }

    /**
     * 设置线程池，用于事件处理的线程池
     */
    public EventBusBuilder executorService(ExecutorService executorService) {
        this.executorService = executorService;
        return this;
    }
}
