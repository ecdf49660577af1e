/*
 * Keeps a linked queue of pending posts and at most one drain task on the bus's executor. enqueue
 * appends and starts the task only when none is running, and run delivers posts in order until
 * poll finds the queue empty. enqueue and poll both lock this object.
 */
package com.calbemex.library.eventbus;

/**
 * 在EventBus线程池的一个后台线程上按顺序发送事件。
 */
final class BackgroundPoster implements Runnable {
    private final EventBus eventBus;
    private PendingPost head;
    private PendingPost tail;
    private boolean executorRunning;

    BackgroundPoster(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    void enqueue(Subscription subscription, Event event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        synchronized (this) {
            if (tail == null) {
                head = pendingPost;
            } else {
                tail.next = pendingPost;
            }
            tail = pendingPost;
            if (!executorRunning) {
                executorRunning = true;
                eventBus.getExecutorService().execute(this);
            }
        }
    }

    /**
     * 取出队首，队列为空时标记后台线程结束。
     */
    private synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (pendingPost == null) {
            // Cleared under the same lock as enqueue, so a post added right after this starts a
            // new task instead of being stranded.
            executorRunning = false;
        } else {
            head = pendingPost.next;
            if (head == null) {
                tail = null;
            }
        }
        return pendingPost;
    }

    @Override
    public void run() {
        PendingPost pendingPost;
        while ((pendingPost = poll()) != null) {
            eventBus.invokeSubscriber(pendingPost);
        }
    }
}
