/*
 * Runs each event as its own task on the bus's executor, so depending on that executor, deliveries
 * can overlap and finish out of order.
 */
package com.calbemex.library.eventbus;

/**
 * 每个事件在EventBus线程池中作为单独的任务发送。
 */
final class AsyncPoster {
    private final EventBus eventBus;

    AsyncPoster(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    void enqueue(Subscription subscription, Event event) {
        final PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        eventBus.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                eventBus.invokeSubscriber(pendingPost);
            }
        });
    }
}
