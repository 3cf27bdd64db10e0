package com.lorretec.common.db;

import android.database.sqlite.SQLiteDatabase;

import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.modal.user.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The per-user SQLite DBs: getDB(name) is the current user's "<name>_<userID>.db", opened on first use
 * (and reopened when the user changes); null while nobody is logged in. Each user of a DB creates its
 * tables in it with CREATE TABLE IF NOT EXISTS.
 */
public class DBHelper {
    private static DBHelper instance;
    private final Map<String, SQLiteDatabase> dbs = new HashMap<String, SQLiteDatabase>();
    private final Map<String, Integer> owners = new HashMap<String, Integer>();

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDB(String name) {
        int userId = UserManager.getInstance().getCurrUserID();
        SQLiteDatabase db = dbs.get(name);
        if (db != null && (owners.get(name) != userId || !db.isOpen())) {
            db.close();
            dbs.remove(name);
            db = null;
        }
        if (db == null && userId != 0) {
            EasyMIApplication app = EasyMIApplication.getInstance();
            db = app.openOrCreateDatabase(name + "_" + userId + ".db", 0, null);
            dbs.put(name, db);
            owners.put(name, userId);
        }
        return db;
    }
}
