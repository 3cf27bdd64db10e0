/*
 * Holds plugins by name and runs each page call on a single background thread, so calls made
 * through exec never overlap. The plugin is looked up on the caller's thread and invoked later on
 * the worker. Failures reach the page as error callbacks rather than as exceptions.
 */
package com.lorretec.easymi.was.plugin;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.was.plugin.image.ImagePlugin;
import com.lorretec.easymi.was.webruntime.WasWebview;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The plugin registry: pages call plugins by name; calls and screen answers run on one plugin thread. */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private static PluginManager instance;

    private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
    /**
     * With a single thread, a slow plugin call delays every later call and every task given to
     * runOnPluginThread. Tasks run in submission order.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    private PluginManager() {
        register(new ImagePlugin());
    }

    public synchronized void register(Plugin plugin) {
        // Registering a plugin under a name already in use replaces the earlier plugin.
        plugins.put(plugin.getName(), plugin);
    }

    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Runs name.method for the page; an unknown plugin answers -1. */
    public void exec(final String contextId, final String name, final String method, final Map<String, String> params,
                     final String callbackID, final WasWebview webview) {
        // The lookup happens before queueing, so a plugin registered after this call but before
        // the task runs is not used.
        final Plugin plugin = getPlugin(name);
        runOnPluginThread(new Runnable() {
            @Override
            public void run() {
                if (plugin == null) {
                    webview.callback(callbackID, -1, "{\"code\":\"-1\",\"msg\":\"no plugin " + name + "\"}");
                    return;
                }
                try {
                    plugin.doMethod(contextId, method, params, callbackID, webview);
                } catch (Exception e) {
                    Log.error(TAG, name + "." + method, e);
                    plugin.sendError(callbackID, -1, e, webview);
                }
            }
        });
    }

    public void runOnPluginThread(Runnable task) {
        thread.execute(task);
    }
}
