/*
 * Pairs an event with the subscription it is queued for, and recycles instances through one static
 * pool shared by all buses. obtainPendingPost takes the last pooled instance and overwrites its
 * fields, or allocates one when the pool is empty. releasePendingPost clears the references so the
 * pool holds no events, then returns the instance only while fewer than 10000 are pooled. Both
 * methods touch the pool under the pool's own lock.
 */
package com.calbemex.library.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待被发送的事件
 */
final class PendingPost {
    private final static List<PendingPost> pendingPostPool = new ArrayList<>();
    Event event;
    Subscription subscription;
    PendingPost next;

    private PendingPost(Event event, Subscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    /**
     * 从缓存池中取出一个PendingPost，缓存池为空时创建一个新的。
     * @param event 事件类型
     */
    static PendingPost obtainPendingPost(Subscription subscription, Event event) {
        PendingPost result = null;
        synchronized (pendingPostPool) {
            int size = pendingPostPool.size();
            if (size > 0) {
                result = pendingPostPool.remove(size - 1);
                result.event = event;
                result.subscription = subscription;
                result.next = null;
                return result;
            }
        }
        return new PendingPost(event, subscription);
    }

    static void releasePendingPost(PendingPost pendingPost) {
        pendingPost.event = null;
        pendingPost.subscription = null;
        pendingPost.next = null;

        // pendingPostPool加入pendingPost数量 < 1w
        synchronized (pendingPostPool) {
            if (pendingPostPool.size() < 10000) {
                pendingPostPool.add(pendingPost);
            }
        }
    }
}
