/*
 * Describes one plugin for PluginManager: the service name it is looked up by, the class to create
 * lazily, and whether to create it when the manager starts. It can also hold a ready-made instance
 * and a config Bundle.
 */
package com.calbemex.lab.plugin;

import android.os.Bundle;

/**
 * Plugin实体
 */
public final class PluginEntry {

    /**
     * 服务名
     */
    public final String service;
    /**
     * 实际上是Class<? extends LABPlugin>
     */
    public final Class<? extends LABPlugin> pluginClass;

    /**
     * 在界面初始化的时候就会初始化
     */
    public final boolean onLoad;

    private Bundle config;
    /**
     * The plugin object to be used if the plug in is loaded on startup
     */
    public final LABPlugin plugin;

    /**
     * An entry built from an instance always has onLoad true and uses the instance's runtime
     * class.
     */
    public PluginEntry(String service, LABPlugin plugin) {
        this(service, plugin.getClass(), true, plugin);
    }

    /**
     * Leaves plugin null, so PluginManager creates pluginClass by reflection on first use.
     */
    public PluginEntry(String service,
                       Class<? extends LABPlugin> pluginClass,
                       boolean onLoad
    ) {
        this(service, pluginClass, onLoad, null);
    }

    private PluginEntry(String service, Class<? extends LABPlugin> pluginClass,
                        boolean onLoad, LABPlugin plugin
    ) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onLoad = onLoad;
        this.plugin = plugin;
    }

    public Bundle getConfig() {
        return config;
    }

    public void setConfig(Bundle config) {
        this.config = config;
    }
}
