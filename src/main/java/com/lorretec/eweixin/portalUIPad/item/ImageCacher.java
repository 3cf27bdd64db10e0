package com.lorretec.eweixin.portalUIPad.item;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The pictures a chat's message items have shown, by file path (the latest 32). */
public class ImageCacher {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    public Bitmap getFromCache(String path) {
        return cache.get(path);
    }

    public void addToCache(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
