package com.lorretec.eweixin.portal.file;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.common.db.DBHelper;

import java.io.File;

/** The download_record table of the user's DB: the files downloaded, by key "<appID>_<uri>" and server message id. */
public class DownloadRecordManager {
    /** How a file list is visited: browsing (a tap previews the file) or choosing a file. */
    public enum VISIT_TYPE { FILE_BROWSER, FILE_CHOOSER }

    private static DownloadRecordManager instance;

    public static synchronized DownloadRecordManager getInstance() {
        if (instance == null) {
            instance = new DownloadRecordManager();
        }
        return instance;
    }

    /** Drops the record of the message's file (and the downloaded file when deleteFile). */
    public void deleteRecordFileId(int serverMsgID, String appID, String url, boolean deleteFile) {
        delete("recordKey = ? AND msgId = ?", new String[]{appID + "_" + url, "" + serverMsgID}, deleteFile);
    }

    /** Drops the record of this key (and the downloaded file when deleteFile). */
    public void deleteRecord(String key, boolean deleteFile) {
        delete("recordKey = ?", new String[]{key}, deleteFile);
    }

    private void delete(String selection, String[] args, boolean deleteFile) {
        SQLiteDatabase db = DBHelper.getInstance().getDB("portaluser");
        if (db == null) {
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS download_record (recordKey TEXT PRIMARY KEY, msgId INTEGER, path TEXT)");
        if (deleteFile) {
            Cursor c = db.query("download_record", new String[]{"path"}, selection, args, null, null, null);
            try {
                while (c.moveToNext()) {
                    if (!c.isNull(0)) {
                        new File(c.getString(0)).delete();
                    }
                }
            } finally {
                c.close();
            }
        }
        db.delete("download_record", selection, args);
    }
}
