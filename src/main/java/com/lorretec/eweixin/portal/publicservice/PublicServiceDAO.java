/*
 * Two tables of the same shape, keyed by sid. Every method opens the user's DB through db(), which
 * creates both tables when they are missing, so any method can be called first. The existence
 * checks and deletes take the table name; only the user's own table has save and search, and
 * getPublicSrv reads both tables. With no DB, the reads return false, an empty list or null, and
 * the writes do nothing.
 */
package com.lorretec.eweixin.portal.publicservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.db.DBHelper;

/** The user's public services in the user's DB: public_srv_my (the user's own) and public_srv_can (ones the user may add). */
public class PublicServiceDAO {
    private static final String MY = "public_srv_my";
    private static final String CAN = "public_srv_can";

    private static SQLiteDatabase db() {
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MY + " (sid INTEGER PRIMARY KEY, name TEXT, descs TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CAN + " (sid INTEGER PRIMARY KEY, name TEXT, descs TEXT)");
        }
        return db;
    }

    private static boolean exists(String table, int sid) {
        SQLiteDatabase db = db();
        if (db == null) {
            return false;
        }
        // Table names come only from the two constants; the sid is bound as a parameter.
        Cursor c = db.rawQuery("SELECT sid FROM " + table + " WHERE sid = ?", new String[]{"" + sid});
        try {
            // True when at least one row has the sid.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static void delete(String table, int sid) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete(table, "sid = ?", new String[]{"" + sid});
        }
    }

    public static boolean isCanPublicSrvExist(int sid) {
        return exists(CAN, sid);
    }

    public static void deleteCanPublicSrv(int sid) {
        delete(CAN, sid);
    }

    public static boolean isMyPublicSrvExist(int sid) {
        return exists(MY, sid);
    }

    public static void deleteMyPublicSrv(int sid) {
        delete(MY, sid);
    }

    /** Adds or replaces one of the user's own services. */
    public static void saveMyPublicSrv(PublicSrv srv) {
        SQLiteDatabase db = db();
        if (db != null) {
            ContentValues v = new ContentValues();
            v.put("sid", srv.sid);
            v.put("name", srv.name);
            v.put("descs", srv.descs);
            // replace inserts, or replaces the row with the same sid, so saving sid 7 twice leaves
            // one row holding the second name and descs.
            db.replace(MY, null, v);
        }
    }

    /** The user's own services whose name has the keyword, by name. */
    public static java.util.List<PublicSrv> searchMyPublicSrv(String keyword) {
        java.util.List<PublicSrv> list = new java.util.ArrayList<PublicSrv>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        // Escapes the keyword so it matches literally: "50%_off" becomes "%50\%\_off%".
        // Backslashes are doubled first; otherwise the escapes added for % and _ would be escaped
        // again.
        Cursor c = db.rawQuery("SELECT sid, name, descs FROM " + MY + " WHERE name LIKE ? ESCAPE '\\' ORDER BY name",
                new String[]{"%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"});
        try {
            while (c.moveToNext()) {
                PublicSrv srv = new PublicSrv();
                srv.sid = c.getInt(0);
                srv.name = c.getString(1);
                srv.descs = c.getString(2);
                list.add(srv);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The service from the user's own, else from the ones the user may add; null when neither holds it. */
    public static PublicSrv getPublicSrv(int sid) {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        // One statement queries both tables with the same sid bound twice. Only the first row
        // returned is read, so a sid in either table yields a result.
        Cursor c = db.rawQuery("SELECT name, descs FROM " + MY + " WHERE sid = ? UNION ALL SELECT name, descs FROM " + CAN
                + " WHERE sid = ?", new String[]{"" + sid, "" + sid});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            PublicSrv srv = new PublicSrv();
            srv.sid = sid;
            srv.name = c.getString(0);
            srv.descs = c.getString(1);
            return srv;
        } finally {
            c.close();
        }
    }
}
