package com.lorretec.eweixin.portal.file;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.db.DBHelper;

/** The im_file_history table of the user's DB: the current file uri of chat file messages, by server message id. */
public class IMFileManager {
    private static IMFileManager instance;

    public static synchronized IMFileManager getInstance() {
        if (instance == null) {
            instance = new IMFileManager();
        }
        return instance;
    }

    /** The file history of the message; null when it has none. */
    public IMFileHistory getIMFileHis(int msgID) {
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        if (db == null) {
            return null;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS im_file_history (msgId INTEGER PRIMARY KEY, uri TEXT)");
        Cursor c = db.rawQuery("SELECT uri FROM im_file_history WHERE msgId = ?", new String[]{"" + msgID});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            IMFileHistory his = new IMFileHistory();
            his.msgId = msgID;
            his.fileUri = c.getString(0);
            return his;
        } finally {
            c.close();
        }
    }
}
