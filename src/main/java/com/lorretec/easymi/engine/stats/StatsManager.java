/*
 * Turns one action record into a row of the engine database's action-stats table, one column per
 * field, with both scene enums stored by constant name. Renaming an enum constant therefore
 * changes what new rows hold.
 */
package com.lorretec.easymi.engine.stats;

import android.content.ContentValues;

import com.lorretec.common.log.Log;
import com.lorretec.easymi.engine.db.EngineDB;

/** Records user actions in the engine DB. */
public class StatsManager {
    private static final String TAG = "Engine.Stats";

    public static void writeActionStats(ActionStats stats) {
        ContentValues values = new ContentValues();
        values.put("user_id", stats.userId);
        values.put("time_ms", stats.timeMs);
        values.put("scene_type", stats.sceneType.name());
        values.put("scene_action", stats.sceneAction.name());
        values.put("extra1", stats.extra1);
        values.put("extra2", stats.extra2);
        // An exception from opening the database or from the insert is logged and swallowed, so
        // the caller gets no sign that the row was lost.
        try {
            EngineDB.getInstance().getWritableDatabase().insert(EngineDB.TABLE_ACTION_STATS, null, values);
        } catch (Exception e) {
            Log.error(TAG, "action stats not written", e);
        }
    }
}
