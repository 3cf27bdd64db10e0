package com.lorretec.eweixin.portal.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.db.DBHelper;

import java.io.File;

/** The kk_file table of the user's DB: a local file's path, its server uri, name, size and origin. */
public class KKFileDAO {
    private static final String[] COLUMNS = {"path", "url", "name", "size", "fromType", "fromValue"};

    /** The file kept for this server uri; null when none. */
    public static KKFile getUrlKKFile(String url) {
        return get("url = ?", url);
    }

    static KKFile getKKFile(String path) {
        return get("path = ?", path);
    }

    /** Records the file's server uri (a file not recorded yet is added as a local one). */
    static void updateUrl(String path, String url) {
        SQLiteDatabase db = db();
        if (db == null || path == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("url", url);
        if (db.update("kk_file", v, "path = ?", new String[]{path}) == 0) {
            File file = new File(path);
            v.put("path", path);
            v.put("name", file.getName());
            v.put("size", file.length());
            v.put("fromType", KKFile.FROM_TYPE.LOCAL.name());
            db.insert("kk_file", null, v);
        }
    }

    /** Keeps the file with its uri and origin (replacing the record of its path). */
    static void save(KKFile file) {
        SQLiteDatabase db = db();
        if (db == null || file.path == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("path", file.path);
        v.put("url", file.url);
        v.put("name", file.name);
        v.put("size", file.size);
        v.put("fromType", file.formType == null ? null : file.formType.name());
        v.put("fromValue", file.fromValue);
        db.insertWithOnConflict("kk_file", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static KKFile get(String selection, String arg) {
        SQLiteDatabase db = db();
        if (db == null || arg == null) {
            return null;
        }
        Cursor c = db.query("kk_file", COLUMNS, selection, new String[]{arg}, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            KKFile file = new KKFile();
            file.path = c.getString(0);
            file.url = c.getString(1);
            file.name = c.getString(2);
            file.size = c.getLong(3);
            file.formType = c.isNull(4) ? null : KKFile.FROM_TYPE.valueOf(c.getString(4));
            file.fromValue = c.getLong(5);
            return file;
        } finally {
            c.close();
        }
    }

    private static SQLiteDatabase db() {
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS kk_file (path TEXT PRIMARY KEY, url TEXT, name TEXT, size INTEGER,"
                    + " fromType TEXT, fromValue INTEGER)");
        }
        return db;
    }
}
