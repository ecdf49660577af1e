/*
 * Per subscription; returning false skips delivery to that scope and mode.
 */
package com.calbemex.library.eventbus;

/**
 * 发送事件时的过滤器，返回false的订阅者不会收到该事件。
 */
public interface PostFilter {
    boolean accept(Event event, Object scope, ThreadMode threadMode);
}
