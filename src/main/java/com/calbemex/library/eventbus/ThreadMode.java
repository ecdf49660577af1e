package com.calbemex.library.eventbus;

/**
 * EventBus.postToSubscription chooses the thread from the mode and from whether the post came from
 * the main thread.
 */
public enum ThreadMode {
    /**
     * Subscriber will be called in the same calling thread.
     * This is the default.
     */
    PostThread,

    /**
     * Subscriber will be called in Android's main thread.
     */
    MainThread,

    /**
     * Subscriber will be called in a background thread.
     * If posting thread is not the main thread, subscriber methods will be called in that thread.
     * Otherwise, the event is handed to a background thread.
     */
    BackgroundThread,

    /**
     * Subscriber will be called in a separate thread.
     */
    Async,

}
