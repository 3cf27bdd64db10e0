/*
 * Writes and deletes rows of the group_file table in the portaluser database; each call goes
 * through db(), which creates the table when it is missing, and a call does nothing when no
 * database is open.
 */
package com.lorretec.eweixin.portal.file;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.db.DBHelper;

/** The files shared in the user's groups, in the group_file table of the user's DB. */
public class GroupFileManager {
    private static GroupFileManager instance;

    public static synchronized GroupFileManager getInstance() {
        if (instance == null) {
            instance = new GroupFileManager();
        }
        return instance;
    }

    /** Keeps the file (replacing one of the same localId). */
    public void saveGroupFile(GroupFile file) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("localId", file.localId);
        v.put("groupId", file.groupId);
        v.put("senderId", file.senderId);
        v.put("name", file.name);
        v.put("path", file.path);
        v.put("url", file.url);
        v.put("mimeType", file.mimeType);
        v.put("size", file.size);
        v.put("createTime", file.createTime);
        // The enum is stored by its name; a null action type stays NULL in the column.
        v.put("actionType", file.actionType == null ? null : file.actionType.name());
        // localId is the primary key, so saving a file already kept replaces its whole row rather
        // than adding a second one.
        db.insertWithOnConflict("group_file", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteGroupFile(String localId) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete("group_file", "localId = ?", new String[]{localId});
        }
    }

    private static SQLiteDatabase db() {
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        if (db != null) {
            // Run on every access, so the table exists before any insert or delete; IF NOT EXISTS
            // makes the repeats harmless.
            db.execSQL("CREATE TABLE IF NOT EXISTS group_file (localId TEXT PRIMARY KEY, groupId INTEGER, senderId INTEGER,"
                    + " name TEXT, path TEXT, url TEXT, mimeType TEXT, size INTEGER, createTime INTEGER, actionType TEXT)");
        }
        return db;
    }
}
