/*
 * Lists the newest pictures of the media store through one shared helper; each call runs a fresh
 * query and builds a new Album of file paths.
 */
package com.lorretec.eweixin.portalUI.chat.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/** Reads the device's pictures from the media store. */
public class AlbumHelper {
    private static AlbumHelper instance;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /** The 100 newest pictures, newest first; an empty album when the store can't be read. */
    public Album getOneHundredPhoto(Context context) {
        Album album = new Album();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return album;
        }
        try {
            // The size check caps the album: with 250 pictures in the store, only the first 100
            // rows of the newest-first order are read.
            while (cursor.moveToNext() && album.albumList.size() < 100) {
                MediaItem item = new MediaItem();
                item.mediaPath = cursor.getString(0);
                album.albumList.add(item);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return album;
    }
}
