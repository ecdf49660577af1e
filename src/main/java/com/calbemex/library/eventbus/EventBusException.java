/*
 * Unchecked, so bus misuse fails at the call without throws clauses.
 */
package com.calbemex.library.eventbus;

/**
 * EventBus使用错误时抛出。
 */
public class EventBusException extends RuntimeException {

    public EventBusException(String message) {
        super(message);
    }
}
