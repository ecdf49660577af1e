package com.calbemex.library.eventbus;

/**
 * 具体的事件回调。
 * @param <E> 要传递的事件
 */
public interface EventCallback<E extends Event> {

    /**
     * 订阅某个事件需要实现的回调，在eventbus.subscribe中调用。
     */
    void onEvent(E event, Object scope, ThreadMode threadMode);
}
