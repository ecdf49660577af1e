package com.calbemex.lab.eventbus;

import com.calbemex.library.eventbus.EventCallback;

/**
 * LAB默认使用的Callback类型。
 */
public interface LABEventCallback extends EventCallback<LABEvent> {
}
