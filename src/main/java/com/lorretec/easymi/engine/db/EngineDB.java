package com.lorretec.easymi.engine.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorretec.easymi.EasyMIApplication;

/**
 * The engine's own DB: the accounts that logged in on this device, the action statistics and the ads.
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
    /** The server's ads, their images stored on the device; ad_state 1 while an ad still takes part in the random round. */
    public static final String TABLE_ADVERTISEMENT = "advertisement";

    private static EngineDB instance;


    private EngineDB(EasyMIApplication app) {
        super(app, DB_NAME, null, DB_VERSION);
    }

    public static synchronized EngineDB getInstance() {
        if (instance == null) {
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
        db.execSQL("CREATE TABLE " + TABLE_ADVERTISEMENT + " (id INTEGER PRIMARY KEY, local_path TEXT, interval INTEGER,"
                + " page_url TEXT, ad_state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
