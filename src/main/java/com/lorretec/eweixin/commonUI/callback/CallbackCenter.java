package com.lorretec.eweixin.commonUI.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Result callbacks by id: a caller registers one and hands its id to the screen it starts (extra
 * "callbackID"), which looks it up to deliver the result.
 */
public class CallbackCenter {
    private static CallbackCenter instance;
    private final Map<String, Object> callbacks = new HashMap<String, Object>();

    public static synchronized CallbackCenter getInstance() {
        if (instance == null) {
            instance = new CallbackCenter();
        }
        return instance;
    }

    /** Registers callback under id, replacing the one there; a null callback removes it. */
    public synchronized void register(String id, Object callback) {
        if (callback == null) {
            callbacks.remove(id);
        } else {
            callbacks.put(id, callback);
        }
    }

    public synchronized Object getCallback(String id) {
        return callbacks.get(id);
    }
}
