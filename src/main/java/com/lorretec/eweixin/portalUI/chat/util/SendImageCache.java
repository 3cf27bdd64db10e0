package com.lorretec.eweixin.portalUI.chat.util;

import java.util.ArrayList;
import java.util.List;

/** The pictures chosen on the album screen, until they are sent. */
public class SendImageCache {
    private static SendImageCache instance;

    private final List<String> selected = new ArrayList<String>();

    public static synchronized SendImageCache getInstance() {
        if (instance == null) {
            instance = new SendImageCache();
        }
        return instance;
    }

    /** The chosen pictures, in the order chosen. */
    public synchronized List<String> getSelected() {
        return new ArrayList<String>(selected);
    }

    public synchronized void select(String path) {
        selected.add(path);
    }

    /** Forgets every choice, before the album opens for a new send. */
    public synchronized void clearAllSendImageRelevantCache() {
        selected.clear();
    }
}
