/*
 * Queues pending posts under this object's lock and drains them in handleMessage on the looper
 * given. Only one message is in flight: enqueue sends one only when the handler is idle, and poll
 * marks it idle when the queue runs dry. Draining stops once the time budget is spent and sends a
 * new message, so a long burst is spread over several looper turns and stays in order.
 */
package com.calbemex.library.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 在looper所在线程（主线程）按顺序发送事件。
 * 一次handleMessage最多占用maxMillisInsideHandleMessage毫秒，剩余的事件留到下一条消息。
 */
final class HandlerPoster extends Handler {
    private final EventBus eventBus;
    private final int maxMillisInsideHandleMessage;
    private PendingPost head;
    private PendingPost tail;
    private boolean handlerActive;

    HandlerPoster(EventBus eventBus, Looper looper, int maxMillisInsideHandleMessage) {
        super(looper);
        this.eventBus = eventBus;
        this.maxMillisInsideHandleMessage = maxMillisInsideHandleMessage;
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
            if (!handlerActive) {
                handlerActive = true;
                sendMessage(obtainMessage());
            }
        }
    }

    /**
     * 取出队首，队列为空时标记handler空闲。
     */
    private synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (pendingPost == null) {
            handlerActive = false;
        } else {
            head = pendingPost.next;
            if (head == null) {
                tail = null;
            }
        }
        return pendingPost;
    }

    @Override
    public void handleMessage(Message msg) {
        long started = SystemClock.uptimeMillis();
        PendingPost pendingPost;
        while ((pendingPost = poll()) != null) {
            eventBus.invokeSubscriber(pendingPost);
            // Checked after each delivery, so one slow subscriber can overrun the budget; with a
            // 10 ms budget and 4 ms subscribers, three run before yielding. handlerActive stays
            // true, so enqueue sends no extra message meanwhile.
            if (SystemClock.uptimeMillis() - started >= maxMillisInsideHandleMessage) {
                sendMessage(obtainMessage());
                return;
            }
        }
    }
}
