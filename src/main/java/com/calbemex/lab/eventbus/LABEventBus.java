/*
 * Holds one process-wide LABEvent bus built from a builder. getInstance returns null until
 * installEventBus has run, and a second install throws.
 */
package com.calbemex.lab.eventbus;

import com.calbemex.library.eventbus.EventBus;
import com.calbemex.library.eventbus.EventBusBuilder;
import com.calbemex.library.eventbus.EventBusException;

/**
 * LAB框架使用的EventBus。
 */
public class LABEventBus extends EventBus<LABEvent> {

    private static LABEventBus eventBus;

    public static LABEventBus getInstance() {
        return eventBus;
    }

    public static void installEventBus(EventBusBuilder builder) {
        // Installs only once; this path never replaces an existing bus.
        if (eventBus != null) throw new EventBusException("已安装!");
        eventBus = new LABEventBus(builder);
    }

    private LABEventBus(EventBusBuilder builder) {
        super(builder);
    }
}
