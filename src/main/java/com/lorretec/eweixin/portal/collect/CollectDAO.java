/*
 * Reads one favourite's resources from the collection_res table of the portaluser database into
 * MessageRes objects ordered by resId, creating the table first when it is missing.
 */
package com.lorretec.eweixin.portal.collect;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.db.DBHelper;
import com.lorretec.eweixin.portal.chat.EContentType;
import com.lorretec.eweixin.portal.chat.MessageRes;
import com.lorretec.eweixin.portal.chat.ResState;

import java.util.ArrayList;

/** The collection_res table of the user's DB: the resources (pictures, files...) of the favourites. */
public class CollectDAO {

    /** The favourite's resources in resId order. */
    public static ArrayList<MessageRes> getAllCollectionResByMsgID(int msgId) {
        ArrayList<MessageRes> list = new ArrayList<MessageRes>();
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        // With no database open the list comes back empty, never null.
        if (db == null) {
            return list;
        }
        // Creating the table here keeps the query from failing on a database where no favourite
        // resource was ever stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS collection_res (msgId INTEGER, resId INTEGER, resType INTEGER, serverURL TEXT,"
                + " savePath TEXT, dataSize INTEGER, mimeType TEXT, resState TEXT, PRIMARY KEY (msgId, resId))");
        Cursor c = db.rawQuery("SELECT resId, resType, serverURL, savePath, dataSize, mimeType, resState FROM collection_res"
                + " WHERE msgId = ? ORDER BY resId", new String[]{"" + msgId});
        try {
            while (c.moveToNext()) {
                MessageRes res = new MessageRes();
                res.resId = c.getInt(0);
                res.resType = EContentType.valueOf(c.getInt(1));
                res.serverURL = c.getString(2);
                res.savePath = c.getString(3);
                res.dataSize = c.getLong(4);
                res.mimeType = c.getString(5);
                // A null state reads as NORMAL; any other text must be a ResState constant name,
                // or valueOf throws.
                res.resState = c.isNull(6) ? ResState.NORMAL : ResState.valueOf(c.getString(6));
                list.add(res);
            }
        } finally {
            // Closed in finally, so a row that fails to map still frees the cursor.
            c.close();
        }
        return list;
    }
}
