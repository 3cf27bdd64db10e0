package com.lorretec.eweixin.portal.ad;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.easymi.engine.db.EngineDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored ads. In the random mode each ad shows once a round: ad_state is 1 while an ad has
 * not shown in the current round, and when none is left all take part again.
 */
public class AdvertisementDAO {
    private static final String TABLE = EngineDB.TABLE_ADVERTISEMENT;
    private static final String[] COLUMNS = {"id", "local_path", "interval", "page_url"};

    /** The ads not shown yet in this round, in random order. */
    public static List<Advertisement> queryAdStateList() {
        return query("ad_state = 1", "RANDOM()", null);
    }

    /** The ad to show when the ads do not rotate: the first one; null when none is stored. */
    public static Advertisement queryAdInformation() {
        List<Advertisement> ads = query(null, "id", "1");
        return ads.isEmpty() ? null : ads.get(0);
    }

    /** Starts a new round: every ad takes part again. */
    public static void updateAdStateAll() {
        ContentValues values = new ContentValues();
        values.put("ad_state", 1);
        db().update(TABLE, values, null, null);
    }

    /** The first ad of the list has shown: it is out of this round. */
    public static void updateAdState(List<Advertisement> ads) {
        ContentValues values = new ContentValues();
        values.put("ad_state", 0);
        db().update(TABLE, values, "id = ?", new String[]{"" + ads.get(0).id});
    }

    /** Replaces the stored ads with the server's; an ad kept from before keeps its place in the round. */
    public static void saveAdList(List<Advertisement> ads) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // "NOT IN (?, ...)": a list of no ads gives "NOT IN ()", which SQLite reads as matching every row.
            StringBuilder marks = new StringBuilder();
            String[] ids = new String[ads.size()];
            for (int i = 0; i < ads.size(); i++) {
                Advertisement ad = ads.get(i);
                ContentValues values = new ContentValues();
                values.put("local_path", ad.local_path);
                values.put("interval", ad.interval);
                values.put("page_url", ad.page_url);
                if (db.update(TABLE, values, "id = ?", new String[]{"" + ad.id}) == 0) {
                    values.put("id", ad.id);
                    values.put("ad_state", 1);
                    db.insert(TABLE, null, values);
                }
                ids[i] = "" + ad.id;
                marks.append(i == 0 ? "?" : ",?");
            }
            db.delete(TABLE, "id NOT IN (" + marks + ")", ids);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<Advertisement> query(String selection, String orderBy, String limit) {
        List<Advertisement> ads = new ArrayList<Advertisement>();
        Cursor c = db().query(TABLE, COLUMNS, selection, null, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                Advertisement ad = new Advertisement();
                ad.id = c.getInt(0);
                ad.local_path = c.getString(1);
                ad.interval = c.getInt(2);
                ad.page_url = c.getString(3);
                ads.add(ad);
            }
        } finally {
            c.close();
        }
        return ads;
    }

    private static SQLiteDatabase db() {
        return EngineDB.getInstance().getWritableDatabase();
    }
}
