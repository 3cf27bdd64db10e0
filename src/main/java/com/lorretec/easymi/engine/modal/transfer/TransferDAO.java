/*
 * Persists per-task rows in a SQLite file of the current user, keyed by task id. Each read or
 * write goes through db(), which reopens the helper when the logged-in user changes. The insert
 * methods write a fresh row as waiting and START, replacing any row with that id. The update and
 * get methods then change or read single columns of that row; they do nothing or answer "none"
 * when it is missing.
 */
package com.lorretec.easymi.engine.modal.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorretec.easymi.EasyMIApplication;
import com.lorretec.easymi.engine.interfaceLayer.TransferManagerInterface.NetType;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.BaseTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.ClientPkgTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.FileTaskInfo.TranferUserAction;
import com.lorretec.easymi.engine.interfaceLayer.bean.transfer.PackageTaskInfo;
import com.lorretec.easymi.engine.modal.user.UserManager;

/**
 * The transfer tasks of the logged-in user, in that user's own DB ("transfer_<userId>.db"): per
 * task id its state, the user's action (START / PAUSE) and the networks it may use.
 */
public class TransferDAO {
    /**
     * Values of the state column: a new row gets STATE_WAITING and leaves it only through
     * updateTaskState.
     */
    public static final int STATE_FINISH = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_FAILED = 2;
    /** getTaskState of a task id with no row. */
    public static final int STATE_NOT_EXIST = -1;

    private static final String TABLE = "transfer_task";

    private static TransferDAO instance;

    /**
     * Helper of the user whose file is in use. Only db() reads or replaces it, under the instance
     * lock.
     */
    private TransferDB helper;

    private TransferDAO() {
    }

    public static synchronized TransferDAO getInstance() {
        if (instance == null) {
            instance = new TransferDAO();
        }
        return instance;
    }

    public void insertClientPkgTask(ClientPkgTaskInfo info) {
        insert(info, NetType.ALL);
    }

    public void insertFileTask(FileTaskInfo info) {
        insert(info, NetType.ALL);
    }

    public void insertPkgTask(PackageTaskInfo info) {
        insert(info, info.getNetType());
    }

    public int getTaskState(String taskId) {
        Cursor c = db().query(TABLE, new String[]{"state"}, "task_id = ?", new String[]{taskId}, null, null, null);
        try {
            // task_id is the primary key, so at most one row matches.
            return c.moveToFirst() ? c.getInt(0) : STATE_NOT_EXIST;
        } finally {
            c.close();
        }
    }

    public void updateTaskState(String taskId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        update(taskId, values);
    }

    /** null when the task has no row. */
    public TranferUserAction getUserAction(String taskId) {
        Cursor c = db().query(TABLE, new String[]{"user_action"}, "task_id = ?", new String[]{taskId}, null, null, null);
        try {
            // The column holds a TranferUserAction name, as written by insert or
            // updateFileTaskUserAction, which valueOf turns back into the constant.
            return c.moveToFirst() ? TranferUserAction.valueOf(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    public void updateFileTaskUserAction(String taskId, TranferUserAction action) {
        ContentValues values = new ContentValues();
        values.put("user_action", action.name());
        update(taskId, values);
    }

    /** The networks a package task may download on. */
    public void updatePkgDLFlag(String taskId, NetType netType) {
        ContentValues values = new ContentValues();
        values.put("net_type", netType.name());
        update(taskId, values);
    }

    /** A task added anew: waiting, started by the user. */
    private void insert(BaseTaskInfo info, NetType netType) {
        ContentValues values = new ContentValues();
        values.put("task_id", info.getTaskId());
        values.put("state", STATE_WAITING);
        values.put("user_action", TranferUserAction.START.name());
        values.put("net_type", netType.name());
        // CONFLICT_REPLACE overwrites a row with the same task id, so adding a paused or failed
        // task again resets it to waiting and START.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void update(String taskId, ContentValues values) {
        // A task id with no row changes nothing and raises no error, so an update before the
        // insert is lost.
        db().update(TABLE, values, "task_id = ?", new String[]{taskId});
    }

    /** The current user's DB (a new helper when the user changed). */
    private synchronized SQLiteDatabase db() {
        EasyMIApplication app = EasyMIApplication.getInstance();
        int userId = UserManager.getInstance().getCurrUserID();
        // Checked on every call. After user 5 gives way to user 7, the helper of transfer_5.db is
        // closed and one for transfer_7.db is opened, so rows of the two users never mix.
        if (helper == null || helper.userId != userId) {
            if (helper != null) {
                helper.close();
            }
            helper = new TransferDB(app, userId);
        }
        // The first open of a user's file creates it and runs onCreate.
        return helper.getWritableDatabase();
    }

    private static class TransferDB extends SQLiteOpenHelper {
        private final int userId;

        TransferDB(Context app, int userId) {
            super(app, "transfer_" + userId + ".db", null, 1);
            this.userId = userId;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One row per task: state holds the integer constants above, and user_action and
            // net_type hold enum names.
            db.execSQL("CREATE TABLE " + TABLE + " (task_id TEXT PRIMARY KEY, state INTEGER, user_action TEXT, net_type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
