/*
 * Registers plugin entries by service name, creates plugin objects on demand, and routes
 * JavaScript calls to them. entryMap holds every registered entry, and pluginMap caches the
 * created, initialized plugins. getPlugin fills the cache from an entry's ready instance or by
 * reflection, calling privateInitialize before storing. init creates every onLoad plugin once, and
 * entries added after init with onLoad set are created right away. exec resolves the service, runs
 * the action with a fresh PluginCallbackContext, and turns a false return or an exception into an
 * error result for the JavaScript caller.
 */
package com.calbemex.lab.plugin;

import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import com.calbemex.lab.LABActivity;
import com.calbemex.lab.util.L;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * Plugin管理类-相当于一个工厂类
 *
 * @see PluginEntry
 * @see LABPlugin
 */
public class PluginManager {

    private static String TAG = "PluginManager";
    // Plugin Habitats
    private final LinkedHashMap<String, PluginEntry> entryMap = new LinkedHashMap<String, PluginEntry>();
    /**
     * Insertion ordered, so onDestroy reaches plugins in the order they were created or
     * registered.
     */
    private final LinkedHashMap<String, LABPlugin> pluginMap = new LinkedHashMap<String, LABPlugin>();

    private boolean isInitialized;
    private LABActivity activity;

    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime differences: a 20 ms execute logs
     * a warning, a 16 ms one does not.
     */
    private static final int SLOW_EXEC_WARNING_THRESHOLD = 16;
    private static final boolean DEBUG = true;

    public PluginManager(LABActivity activity, Collection<PluginEntry> pluginEntries) {
        this.activity = activity;
        setPluginEntries(pluginEntries);
    }

    private void setPluginEntries(Collection<PluginEntry> pluginEntries) {
        if (pluginEntries != null) {
            for (PluginEntry entry : pluginEntries) {
                addService(entry);
            }
        }
    }

    /**
     * Adds a new plugin to the plugin map.
     *
     * @param entry The PluginEntry representing the plugin
     */
    public void addService(PluginEntry entry) {
        entryMap.put(entry.service, entry);
        if (entry.plugin != null) {
            // A supplied instance is initialized at registration, whether or not init has run.
            entry.plugin.privateInitialize(entry, activity);
            pluginMap.put(entry.service, entry.plugin);
        } else {
            // The PluginManager is already loaded
            if (isInitialized && entry.onLoad) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Loads all plugins marked onLoad, once.
     */
    public void init() {

        if (!isInitialized) {
            isInitialized = true;

            for (PluginEntry entry : entryMap.values()) {
                if (entry.onLoad) {
                    getPlugin(entry.service);
                }
            }
        }
    }

    public void onDestroy() {
        for (LABPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onDestroy();
            }
        }
    }

    /**
     * Receives a request from JavaScript and sends data back to JavaScript.
     */
    public void exec(WebView webView, final String service, final String action,
                     final String callbackId, final String rawArgs) {
        LABPlugin plugin = getPlugin(service);
        if (null == plugin) {
            L.w(TAG, "exec() call to unknown plugin: ", service);
            PluginCallbackContext.sendPluginResult(webView, callbackId,
                    new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        // Uses the default keep rule, so the plugin's result decides whether the callback stays
        // open.
        PluginCallbackContext callbackContext = new PluginCallbackContext(callbackId, webView);
        try {
            long pluginStartTime = SystemClock.elapsedRealtime();
            // The String overload parses rawArgs into a JSONArray first; malformed text throws
            // JSONException and lands in the JSON_EXCEPTION branch below.
            boolean wasValidAction = plugin.execute(action, rawArgs, callbackContext);
            long duration = SystemClock.elapsedRealtime() - pluginStartTime;

            if (duration > SLOW_EXEC_WARNING_THRESHOLD) {
                Log.w(TAG, "PLUGIN EXEC WARNING: exec() call to " + service + "." + action + " blocked the thread for " + duration + "ms.");
            }
            // If the plugin already sent a final result before returning false, this
            // INVALID_ACTION is dropped by the finished check in sendResult.
            if (!wasValidAction) {
                callbackContext.sendResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            Log.e(TAG, "exec JSONException", e);
            callbackContext.sendResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    public LABPlugin getPlugin(String service) {
        LABPlugin ret = pluginMap.get(service);
        if (ret == null) {
            PluginEntry pe = entryMap.get(service);
            if (pe == null) {
                return null;
            }
            if (pe.plugin != null) {
                ret = pe.plugin;
            } else {
                // Returns null when creation fails; nothing is cached then, so the next call tries
                // again, and exec reports CLASS_NOT_FOUND_EXCEPTION.
                ret = instantiatePlugin(pe.pluginClass);
            }
            if (ret != null) {
                ret.privateInitialize(pe, activity);
                pluginMap.put(service, ret);
            }
        }
        return ret;
    }

    // Instantiate the plugin class.
    private LABPlugin instantiatePlugin(Class<? extends LABPlugin> cls) {
        LABPlugin plugin = null;
        try {
            // Needs an accessible no-argument constructor; any failure is logged and yields null.
            plugin = cls.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "instantiatePlugin Error instantiate plugin", e);
        }
        return plugin;
    }
}
