/*
 * Routes string-typed events to callbacks registered per type, and keeps per-scope counts so all
 * of a scope's subscriptions can be dropped together. subscribe inserts a Subscription into a
 * priority-sorted copy-on-write list and counts the type under its scope. post passes each event
 * through postSingleEvent and postToSubscription, which either call the callback directly or
 * enqueue it on one of three posters chosen by thread mode. A thread-local PostingThreadState
 * queues events posted from inside handlers and carries the cancel flag. Sticky events are kept
 * per type and replayed to new sticky subscribers.
 */
package com.calbemex.library.eventbus;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class EventBus<E extends Event> {

    public static String TAG = "Event";
    public final static boolean DEBUG = true;
    /**
     * 某个事件没有订阅者时，会发送该type的event。
     */
    public final static String NO_SUBSCRIBER_EVENT_TYPE = "EventBus.NoSubscriberEvent";
    /**
     * Shared by every bus made with the no-argument constructor, so those buses also share its
     * executor.
     */
    private static final EventBusBuilder DEFAULT_BUILDER = new EventBusBuilder();
    /**
     * Captured once when the class loads and compared by identity with Thread.currentThread() to
     * decide whether a post is running on the main thread.
     */
    private static final Thread MAIN_THREAD = Looper.getMainLooper().getThread();

    /**
     * 当前线程发送事件时的状态
     */
    private final ThreadLocal<PostingThreadState> currentPostingThreadState = new ThreadLocal<PostingThreadState>() {
        @Override
        protected PostingThreadState initialValue() {
            // Each thread lazily gets its own state, so event queues and the cancel flag are never
            // mixed between posting threads.
            return new PostingThreadState();
        }
    };
    /**
     * 订阅者，根据事件类型（eventType）进行分类。
     * 事件发生时，相应的订阅者回收到通知。
     */
    private final Map<String, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType = new HashMap<>();
    /**
     * 作用域scope的集合。
     * scope的onDestroy时销毁相关的订阅。
     * 如果没有设置scope，则订阅是长期的，不会销毁。
     */
    private final Map<Object, ValueCountSet<String>> typesByScope = new HashMap<>();
    /**
     * 粘性事件，按事件类型保存。
     */
    private final ConcurrentHashMap<String, Event> stickyEvents = new ConcurrentHashMap<>();
    /**
     * mainThreadPoster takes MainThread deliveries posted from other threads, backgroundPoster
     * takes BackgroundThread deliveries posted on the main thread, and asyncPoster takes every
     * Async delivery.
     */
    private final HandlerPoster mainThreadPoster;
    private final BackgroundPoster backgroundPoster;
    private final AsyncPoster asyncPoster;
    private final boolean logNoSubscriberMessages;
    private final boolean sendNoSubscriberEvent;
    private final NoSubscriberEventBuilder noSubscriberEventBuilder;
    private final ExecutorService executorService;

    /**
     * Copies the builder's values once, so setters called on the builder afterwards do not change
     * this bus.
     */
    public EventBus(EventBusBuilder builder) {
        mainThreadPoster = new HandlerPoster(this, Looper.getMainLooper(), 10);
        backgroundPoster = new BackgroundPoster(this);
        asyncPoster = new AsyncPoster(this);

        logNoSubscriberMessages = builder.logNoSubscriberMessages;
        sendNoSubscriberEvent = builder.sendNoSubscriberEvent;
        noSubscriberEventBuilder = builder.noSubscriberEventBuilder;
        executorService = builder.executorService;
    }

    public EventBus() {
        this(DEFAULT_BUILDER);
    }

    /**
     * 订阅一个事件，无生命周期，会长期监听。
     *
     * @param eventType     事件类型
     * @param eventCallback 事件订阅者
     */
    public void subscribe(String eventType, EventCallback eventCallback) {
        // A null scope leaves the subscription out of typesByScope, so unregister(scope) never
        // removes it; only unsubscribe with a null scope and the same callback does.
        subscribe(eventType, null, eventCallback, 0, ThreadMode.PostThread, false);
    }

    /**
     * 订阅一个事件，无生命周期，会长期监听。
     *
     * @param eventType     事件类型
     * @param eventCallback 事件订阅者
     * @param threadMode    在哪个线程接收事件
     */
    public void subscribe(String eventType, EventCallback eventCallback, ThreadMode threadMode) {
        subscribe(eventType, null, eventCallback, 0, threadMode, false);
    }

    /**
     * 订阅一个事件，事件不粘性，onCreate的时候订阅，onDestroy的时候销毁 。
     *
     * @param eventType     事件类型
     * @param scope         生命周期
     * @param eventCallback 事件订阅者
     */
    public void subscribe(String eventType, Object scope, EventCallback eventCallback) {
        subscribe(eventType, scope, eventCallback, 0, ThreadMode.PostThread, false);
    }

    /**
     * 订阅一个事件，事件不粘性，onCreate的时候订阅，onDestroy的时候销毁 。
     *
     * @param eventType     事件类型
     * @param scope         生命周期
     * @param eventCallback 事件订阅者
     * @param threadMode    在哪个线程接收事件
     */
    public void subscribe(String eventType, Object scope, EventCallback eventCallback, ThreadMode threadMode) {
        subscribe(eventType, scope, eventCallback, 0, threadMode, false);
    }

    /**
     * 订阅一个事件，onCreate的时候订阅，onDestroy的时候销毁 。
     *
     * @param eventType     事件类型
     * @param scope         生命周期
     * @param eventCallback 事件订阅者
     * @param threadMode    在哪个线程接收事件
     * @param sticky        是否需要粘性。
     */
    public void subscribe(String eventType, Object scope, EventCallback eventCallback, ThreadMode threadMode, boolean sticky) {
        subscribe(eventType, scope, eventCallback, 0, threadMode, sticky);
    }

    /**
     * 订阅一个事件，onCreate的时候订阅，onDestroy的时候销毁 。
     *
     * @param eventType     事件类型
     * @param scope         生命周期
     * @param eventCallback 事件订阅者
     * @param priority      优先级，优先级高的会先收到事件。
     * @param threadMode    在哪个线程接收事件
     * @param sticky        是否需要粘性。
     */
    public void subscribe(String eventType, Object scope, EventCallback eventCallback, int priority, ThreadMode threadMode, boolean sticky) {
        // Arguments are checked before the lock is taken, so a bad call changes no state.
        if (eventType == null) {
            throw new NullPointerException("eventType == null");
        }
        if (eventCallback == null) {
            throw new NullPointerException("eventCallback == null");
        }
        if (threadMode == null) {
            throw new NullPointerException("threadMode == null");
        }
        // Priority is not part of Subscription equality, so subscribing the same type, scope,
        // callback and thread mode again with a different priority is still rejected as a
        // duplicate below.
        Subscription newSubscription = new Subscription(eventType, scope, eventCallback, priority, threadMode);
        // The type map and the scope map are only changed inside this lock; readers elsewhere take
        // the same lock just long enough to fetch a list.
        synchronized (this) {
            CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
            if (subscriptions == null) {
                subscriptions = new CopyOnWriteArrayList<>();
                subscriptionsByEventType.put(eventType, subscriptions);
            } else {
                // The same callback and scope may still be registered once per thread mode,
                // because thread mode takes part in equality.
                if (subscriptions.contains(newSubscription)) {
                    throw new EventBusException("Subscriber " + eventCallback.getClass()
                            + " already registered to event " + eventType);
                }
            }

            // Inserts before the first entry with a lower priority, keeping the list in descending
            // order and equal priorities in subscription order. Example: priorities [5, 3, 3] and
            // a new 4 go in at index 1; a new 3 passes every index and is appended at i == size.
            int size = subscriptions.size();
            for (int i = 0; i <= size; i++) {
                if (i == size || newSubscription.priority > subscriptions.get(i).priority) {
                    subscriptions.add(i, newSubscription);
                    break;
                }
            }

            // The count per type lets unsubscribe remove a type from the scope only when its last
            // subscription of that type is gone.
            if (scope != null) {
                // 用于取消订阅
                ValueCountSet<String> subscribedEvents = typesByScope.get(scope);
                if (subscribedEvents == null) {
                    subscribedEvents = new ValueCountSet<>();
                    typesByScope.put(scope, subscribedEvents);
                }
                subscribedEvents.increase(eventType);
            }
        }

        // The replay happens after the lock is released, so other threads are not blocked while
        // the callback runs. The event is whichever one postSticky last stored for this type, and
        // the thread is checked here because no posting state is set up for it.
        if (sticky) {
            Event stickyEvent = stickyEvents.get(eventType);
            if (stickyEvent != null) {
                // If the subscriber is trying to abort the event, it will fail (event is not tracked in posting state)
                // --> Strange corner case, which we don't take care of here.
                postToSubscription(newSubscription, stickyEvent, MAIN_THREAD == Thread.currentThread());
            }
        }
    }

    /**
     * 当前scope是否已经注册了订阅
     *
     * @param scope scope
     * @return boolean of if it has been subscribed.
     */
    public synchronized boolean isRegistered(Object scope) {
        // A scope stays registered only while typesByScope holds at least one count for it; a null
        // scope is never added, so this returns false for null.
        return typesByScope.containsKey(scope);
    }

    /**
     * 取消某个事件类型对应的该scope的订阅。
     *
     * @param eventType 事件类型
     * @param scope     scope
     */
    private void unsubscribe(String eventType, Object scope) {
        // Takes no lock of its own; its only caller, unregister, already holds the bus lock. It
        // removes every subscription of this type whose scope is the same object, whatever its
        // callback or thread mode.
        List<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
        if (subscriptions != null) {
            int size = subscriptions.size();
            for (int i = 0; i < size; i++) {
                Subscription subscription = subscriptions.get(i);
                if (subscription.scope == scope) {
                    // Clearing active makes invokeSubscriber(PendingPost) drop deliveries already
                    // queued on a poster for this subscription.
                    subscription.active = false;
                    subscriptions.remove(i);
                    // After a removal the next element shifts into slot i, so stepping back one
                    // index checks it, and size shrinks to match. Example: with [A, B] both
                    // matching, A is removed at i=0, i goes to -1 and then 0, and B is checked and
                    // removed at index 0.
                    i--;
                    size--;
                }
            }
        }
    }

    /**
     * 通过scope来退订所有订阅
     * 该方法常用在activity，fragment的onDestroy方法。
     *
     * @param scope the second arg passed in the method subscribe.
     */
    public synchronized void unregister(Object scope) {
        // The scope's counted types name every list that can hold its subscriptions, and the whole
        // scope entry is dropped afterwards instead of decreasing each count.
        ValueCountSet<String> types = typesByScope.get(scope);
        if (types != null) {
            for (String eventType : types.values()) {
                unsubscribe(eventType, scope);
            }
            typesByScope.remove(scope);
        } else {
            // An unknown scope is only logged, so calling this twice does no harm.
            Log.w(TAG, "unregister() not registered before, scope: " + scope);
        }
    }

    /**
     * 退订订阅。
     *
     * @param eventType     订阅的事件类型，不能为null。
     * @param scope         作用域
     * @param eventCallback 事件相应方法, 不能为null
     */
    public synchronized void unsubscribe(String eventType, Object scope, EventCallback eventCallback) {
        if (eventType == null || eventCallback == null) {
            throw new NullPointerException("eventType == null || eventCallback == null");
        }
        // With a null scope no count set is used: the loop matches subscriptions whose scope is
        // null, and there are no counts to update.
        ValueCountSet<String> scopeTypes = null;
        if (scope != null) {
            scopeTypes = typesByScope.get(scope);
            // A non-null scope that was never registered returns here without searching the lists.
            if (scopeTypes == null) {
                Log.w(TAG, "unsubscribe scopeTypes == null");
                return;
            }
        }
        List<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
        if (subscriptions == null) {
            Log.w(TAG, "unsubscribe subscriptions == null");
        } else {
            int size = subscriptions.size();
            int removeCount = 0;
            for (int i = 0; i < size; i++) {
                Subscription subscription = subscriptions.get(i);
                // Scope and callback are compared by identity and thread mode is ignored, so every
                // thread-mode variant of this callback is removed and counted in removeCount.
                if (subscription.scope == scope && subscription.eventCallback == eventCallback) {
                    subscription.active = false;
                    subscriptions.remove(i);
                    i--;
                    size--;
                    removeCount++;
                }
            }
            if (scopeTypes != null) {
                if (removeCount > 0) {
                    // Subtracts all removals at once; once no type is left the scope is dropped,
                    // so isRegistered returns false. Example: a scope with count 2 for type "a"
                    // that removes both subscriptions loses "a" and then its entry.
                    scopeTypes.decrease(eventType, removeCount);
                    if (scopeTypes.isEmpty()) {
                        typesByScope.remove(scope);
                    }
                }
            }
        }
    }

    /**
     * 该scope下的该订阅是否存在。
     *
     * @param eventType     the first arg passed in the method subscribe.
     * @param scope         the second arg passed in the method subscribe.
     * @param eventCallback the third arg passed in the method subscribe.
     * @return boolean
     */
    public synchronized boolean isSubscribed(String eventType, Object scope, EventCallback eventCallback) {
        // A null type returns false without locking anything more; thread mode is not compared, so
        // any mode counts as subscribed.
        if (eventType != null) {
            List<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
            if (subscriptions != null && !subscriptions.isEmpty()) {
                for (Subscription subscription: subscriptions) {
                    if (subscription.scope == scope && subscription.eventCallback == eventCallback) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查Event的合法性
     *
     * @param event 发送的事件
     */
    private static void checkEvent(Event event) {
        // The type is the lookup key for both subscriptions and sticky events, so an event without
        // one cannot be routed.
        if (event == null) {
            throw new NullPointerException("event must be not null!");
        }
        if (event.type == null) {
            throw new RuntimeException("event.type == null");
        }
    }

    public void post(E event) {
        post(event, null);
    }

    /**
     * 发送一个事件
     *
     * @param event  事件类型
     * @param filter 事件过滤器，可以发送事件给部分订阅者
     */
    public void post(E event, PostFilter filter) {
        checkEvent(event);

        // Reads the state of the calling thread, so only posts made on this thread are queued
        // behind the event now being delivered.
        PostingThreadState postingThreadState = currentPostingThreadState.get();
        List<Event> eventQueue = postingThreadState.eventQueue;
        List<PostFilter> filterQueue = postingThreadState.filterQueue;

        //如果有事件正在发送，先放入队列
        if (postingThreadState.isPosting) {
            eventQueue.add(event);
            filterQueue.add(filter);
        } else {
            // Computed once for the outermost post and reused for every event drained from the
            // queue in this call.
            postingThreadState.isMainThread = MAIN_THREAD == Thread.currentThread();
            postingThreadState.isPosting = true;
            // postSingleEvent resets canceled after each callback, so a flag still set here means
            // that reset was skipped.
            if (postingThreadState.canceled) {
                throw new EventBusException("Internal error. Abort state was not reset");
            }
            try {
                postSingleEvent(event, postingThreadState, filter);
                // Handlers may add to the queue while it drains, and those events are delivered in
                // this same loop in FIFO order.
                while (!eventQueue.isEmpty()) {
                    postSingleEvent(eventQueue.remove(0), postingThreadState, filterQueue.remove(0));
                }
            } finally {
                // Runs even when a callback throws, so this thread does not stay marked as
                // posting.
                postingThreadState.isPosting = false;
                postingThreadState.isMainThread = false;
            }
        }
    }

    /**
     * 取消事件传递
     *
     * @param event 要取消的事件
     */
    public void cancelEventDelivery(Event event) {
        // Uses the calling thread's state, so cancelling only works on the thread that is
        // delivering the event.
        PostingThreadState postingState = currentPostingThreadState.get();
        if (!postingState.isPosting) {
            throw new EventBusException(
                    "This method may only be called from inside event handling methods on the posting thread");
        } else if (event == null) {
            throw new EventBusException("Event may not be null");
        } else if (postingState.event != event) {
            throw new EventBusException("Only the currently handled event may be aborted");
        } else if (postingState.subscription.threadMode != ThreadMode.PostThread) {
            throw new EventBusException(" event handlers may only abort the incoming event");
        }
        // postSingleEvent reads this right after the callback returns and stops the loop, so
        // subscriptions later in the priority-sorted list do not receive the event.
        postingState.canceled = true;
    }

    /**
     * 发送一个粘性事件。
     * 发送后，该事件type对象的foreverSticky事件会一直粘在内存里。
     * 后续订阅了该type事件的订阅后，会收到最后一次存在的该type的事件。
     *
     * @param event 要发送的「事件」
     */
    public void postSticky(E event) {
        postSticky(event, null);
    }

    /**
     * 发送一个粘性事件。
     * 发送后，该事件type对象的foreverSticky事件会一直粘在内存里。
     * 后续订阅了该type事件的订阅后，会收到最后一次存在的该type的事件。
     *
     * @param event  要发送的「事件」
     * @param filter 事件过滤器
     */
    public void postSticky(E event, PostFilter filter) {
        // The stored event replaces any earlier sticky event of the same type, so only the latest
        // one per type is kept and replayed.
        checkEvent(event);

        // Should be posted after it is putted, in case the subscriber wants to remove immediately
        stickyEvents.put(event.type, event);
        post(event, filter);
    }

    /**
     * 获取到以该type为key的粘性消息。
     *
     * @param type the type
     * @return the sticky event
     */
    public Event getStickyEvent(String type) {
        // Returns null when no sticky event of this type is stored.
        return stickyEvents.get(type);
    }

    /**
     * 移除某一个类型的foreverSticky对象
     *
     * @param type the type of the event you want.
     * @return the removed event.
     */
    public Event removeStickyEvent(String type) {
        return stickyEvents.remove(type);
    }

    /**
     * 移除某个事件的粘性。
     *
     * @param event 要删除的事件
     * @return 该事件是否移除粘性成功。
     */
    public boolean removeStickyEvent(Event event) {
        checkEvent(event);
        // ConcurrentHashMap.remove(key, value) removes only while the stored event for this type
        // still equals the given one, so a newer sticky event of the same type stays.
        return stickyEvents.remove(event.type, event);
    }

    /**
     * 移除所有的粘性事件
     */
    public void removeAllStickyEvents() {
        // Only the stored events are cleared; subscriptions are unchanged.
        stickyEvents.clear();
    }

    /**
     * 该EventBus实例是否有订阅某种类型的事件。
     * 只针对事件类型、不需要scope的情况。只返回是否有订阅。
     *
     * @param eventType the type of the event
     * @return if it has the subscription of the type.
     */
    public boolean hasSubscriberForEvent(String eventType) {
        CopyOnWriteArrayList<Subscription> subscriptions;
        // The lock covers only the map lookup; the copy-on-write list is checked for emptiness
        // outside it.
        synchronized (this) {
            subscriptions = subscriptionsByEventType.get(eventType);
        }
        return subscriptions != null && !subscriptions.isEmpty();
    }

    /**
     * 发送一个事件，内部实现
     *
     * @param event              要发送的事件
     * @param postingState       当前线程的状态
     * @param filter             发送过程中使用的过滤器
     */
    private void postSingleEvent(Event event, PostingThreadState postingState, PostFilter filter) {
        CopyOnWriteArrayList<Subscription> subscriptions;
        // The list is fetched under the lock but iterated outside it. A CopyOnWriteArrayList
        // iterator walks a snapshot, so handlers may subscribe or unsubscribe during the loop
        // without ConcurrentModificationException, and their changes show from the next post
        // onward.
        synchronized (this) {
            subscriptions = subscriptionsByEventType.get(event.type);
        }
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                //加入filter过滤逻辑
                if (filter != null) {
                    // A filter that returns false skips only this subscription; the remaining
                    // subscriptions are still offered the event.
                    if (!filter.accept(event, subscription.scope, subscription.threadMode)) {
                        continue;
                    }
                }
                // The current event and subscription are recorded so cancelEventDelivery can check
                // that the event being cancelled is the one in delivery and that its mode is
                // PostThread.
                postingState.event = event;
                postingState.subscription = subscription;
                boolean aborted;
                try {
                    //在subscription对应的线程中处理
                    postToSubscription(subscription, event, postingState.isMainThread);
                    // The flag is read before the finally block resets it for the next
                    // subscription.
                    aborted = postingState.canceled;
                } finally {
                    postingState.event = null;
                    postingState.subscription = null;
                    postingState.canceled = false;
                }
                if (aborted) {
                    break;
                }
            }
        } else {
            if (logNoSubscriberMessages) {
                Log.i(TAG, "No subscribers registered for event: " + event);
            }
            // The type check stops an endless chain when the no-subscriber event itself has no
            // subscribers. The event builder is non-null whenever sendNoSubscriberEvent is true,
            // because EventBusBuilder enforces that.
            if (sendNoSubscriberEvent && !NO_SUBSCRIBER_EVENT_TYPE.equals(event.type)) {
                Event noSubscriberEvent = noSubscriberEventBuilder.build(event);
                noSubscriberEvent.type = NO_SUBSCRIBER_EVENT_TYPE;
                // isPosting is still true at this point, so post only queues this event; it is
                // delivered after the current loop returns.
                post((E) noSubscriberEvent, null);
            }
        }
    }

    /**
     * 把事件发送给订阅者。
     * 如果当前线程不适合处理事件，则把事件放到相应的线程队列中。
     *
     * @param subscription 某个订阅者
     * @param event        要发送的事件
     * @param isMainThread 是否在主线程
     */
    private void postToSubscription(Subscription subscription, Event event, boolean isMainThread) {
        // Decides from the subscription's mode and the posting thread whether the callback runs
        // immediately or is handed to a poster.
        switch (subscription.threadMode) {
            case PostThread:
                invokeSubscriber(subscription, event);
                break;
            case MainThread:
                // Delivered directly only if the post came from the main thread; otherwise it is
                // queued for the main looper.
                if (isMainThread) {
                    invokeSubscriber(subscription, event);
                } else {
                    mainThreadPoster.enqueue(subscription, event);
                }
                break;
            case BackgroundThread:
                // The reverse of MainThread: a post from the main thread is handed to the
                // background poster, and any other thread delivers directly.
                if (isMainThread) {
                    backgroundPoster.enqueue(subscription, event);
                } else {
                    invokeSubscriber(subscription, event);
                }
                break;
            case Async:
                // Always queued, even when the posting thread is already a background thread.
                asyncPoster.enqueue(subscription, event);
                break;
            default:
                throw new IllegalStateException("Unknown thread mode: " + subscription.threadMode);
        }
    }

    /**
     * 仅在PendingPost发送时可以使用。
     *
     * @param pendingPost pendingPost
     */
    void invokeSubscriber(PendingPost pendingPost) {
        // Fields are copied out first because releasePendingPost clears them and may hand the
        // instance to another caller.
        Event event = pendingPost.event;
        Subscription subscription = pendingPost.subscription;
        PendingPost.releasePendingPost(pendingPost);
        // Skips subscriptions removed after this delivery was queued.
        if (subscription.active) {
            invokeSubscriber(subscription, event);
        }
    }

    /**
     * 给订阅者发送消息，是eventCallback方法的真正实现。
     *
     * @param subscription 订阅者
     * @param event        要发送的事件
     */
    void invokeSubscriber(Subscription subscription, Event event) {
        // Passes the subscription's scope and thread mode along, so a single callback shared
        // between several subscriptions can tell them apart.
        subscription.eventCallback.onEvent(event, subscription.scope, subscription.threadMode);
    }

    /**
     * Package-private accessor for the executor set through the builder.
     */
    ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Builds a text dump of subscriptions, scope counts and sticky events without taking the lock.
     */
    public String debug() {
        return "EventBus{" +
                "subscriptionsByEventType=" + subscriptionsByEventType +
                ",\ntypesByScope=" + typesByScope +
                ",\nstickyEvents=" + stickyEvents +
                '}';
    }

    /**
     * 某个线程发送消息到某线程的状态
     */
    final static class PostingThreadState {
        /**
         * 某个线程要发送的事件队列
         */
        final List<Event> eventQueue = new ArrayList<>(4);
        /**
         * Paired by index with eventQueue: the filter at index i belongs to the event at index i,
         * and null entries mean that event is not filtered.
         */
        final List<PostFilter> filterQueue = new ArrayList<>(4);

        /**
         * 发送事件中
         */
        boolean isPosting;
        /**
         * 是否在主线程
         */
        boolean isMainThread;
        /**
         * Set only while a single callback is running inside postSingleEvent, and cleared right
         * after it returns.
         */
        Subscription subscription;
        Event event;
        /**
         * 取消事件的传递。
         */
        boolean canceled;
    }
}
