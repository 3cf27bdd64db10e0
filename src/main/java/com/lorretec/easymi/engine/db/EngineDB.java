package com.lorretec.easymi.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorretec.easymi.EasyMIApplication;

/**
 * The engine's own DB: the accounts that logged in on this device and the action statistics.
 * The SQL that reads and writes the tables lives in the classes that use them.
 */
public class EngineDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "engine.db";
    private static final int DB_VERSION = 1;

    /**
     * One row per account that logged in online on this device. pwd_hash is the SHA-256 of user
     * name + password (null when no credential is kept); remember puts the account in the login
     * form's list; save_pwd allows a login without a typed password; last_login orders the list.
     */
    public static final String TABLE_USERS = "users";
    /** One row per recorded user action. */
    public static final String TABLE_ACTION_STATS = "action_stats";

    private static EngineDB instance;

    private final EasyMIApplication app;

    private EngineDB(EasyMIApplication app) {
        super(app, DB_NAME, null, DB_VERSION);
        this.app = app;
    }

    /** The helper of the running application (a new one when the application was created anew, as between tests). */
    public static synchronized EngineDB getInstance() {
        if (instance == null || instance.app != EasyMIApplication.getInstance()) {
            instance = new EngineDB(EasyMIApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (id INTEGER PRIMARY KEY, user_name TEXT, real_name TEXT,"
                + " login_name_show TEXT, pwd_hash TEXT, remember INTEGER, save_pwd INTEGER, last_login INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ACTION_STATS + " (user_id INTEGER, time_ms TEXT, scene_type TEXT,"
                + " scene_action TEXT, extra1 TEXT, extra2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
