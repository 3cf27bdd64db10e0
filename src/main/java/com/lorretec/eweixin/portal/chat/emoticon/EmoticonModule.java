package com.lorretec.eweixin.portal.chat.emoticon;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.db.DBHelper;
import com.lorretec.eweixin.portal.chat.MessageResEmoticon;

/** The custom faces (emoticons) the user has met in chats, kept in the user's DB by their identify. */
public class EmoticonModule {
    private static EmoticonModule instance;

    public static synchronized EmoticonModule getInstance() {
        if (instance == null) {
            instance = new EmoticonModule();
        }
        return instance;
    }

    /** Keeps the face (its latest uri, file and size replace an earlier one of the same identify). */
    public void addCustomFace(MessageResEmoticon face) {
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        if (db == null || face.identify == null) {
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_face (identify TEXT PRIMARY KEY, uri TEXT, path TEXT,"
                + " mimeType TEXT, type INTEGER, width INTEGER, height INTEGER, size INTEGER)");
        ContentValues v = new ContentValues();
        v.put("identify", face.identify);
        v.put("uri", face.serverURL);
        v.put("path", face.savePath);
        v.put("mimeType", face.mimeType);
        v.put("type", face.emoticonType);
        v.put("width", face.width);
        v.put("height", face.height);
        v.put("size", face.dataSize);
        db.insertWithOnConflict("custom_face", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
