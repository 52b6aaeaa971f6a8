package com.common.common.statistic2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The legacy events' SQLite store. Rows not yet sent have no batch id (upid); rows of a batch
 * that was sent and not confirmed keep theirs until the batch goes through.
 */
public class StatisticsDbHelper2 extends SQLiteOpenHelper {
    private static final String NAME = "statistics2.db";
    private final StatisticsDao2 dao = new StatisticsDao2();

    public StatisticsDbHelper2(Context context, CursorFactory factory) {
        super(context, NAME, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, dao);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createTable(SQLiteDatabase db, StatisticsDao2 table) {
        db.execSQL(table.createSql());
    }

    /** Inserts the rows, or replaces those already stored (by uuid). */
    public synchronized void saveBeans(Collection<StatisticsBean2> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatisticsBean2 bean : beans) {
                db.insertWithOnConflict(StatisticsDao2.TABLE, null, dao.toValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Rows of the status that went out in a batch not confirmed. */
    public synchronized List<StatisticsBean2> queryUploadFailed(int status) {
        return query("status = ? AND upid <> ''", new String[]{String.valueOf(status)}, null);
    }

    /** Rows of the status not yet sent that were recorded in another app version. */
    public synchronized List<StatisticsBean2> queryOtherVersion(int status, int limit, String version) {
        return query("status = ? AND upid = '' AND ver <> ?", new String[]{String.valueOf(status), version}, String.valueOf(limit));
    }

    /** Rows of the status not yet sent, oldest first. */
    public synchronized List<StatisticsBean2> queryPending(int status, int limit) {
        return query("status = ? AND upid = ''", new String[]{String.valueOf(status)}, String.valueOf(limit));
    }

    public synchronized void deleteBeans(List<StatisticsBean2> beans) {
        SQLiteDatabase db = getWritableDatabase();
        for (StatisticsBean2 bean : beans) {
            db.delete(StatisticsDao2.TABLE, "uuid = ?", new String[]{bean.getUuid()});
        }
    }

    private List<StatisticsBean2> query(String where, String[] args, String limit) {
        List<StatisticsBean2> beans = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(StatisticsDao2.TABLE, null, where, args, null, null, "tstamp", limit)) {
            while (cursor.moveToNext()) {
                beans.add(dao.fromCursor(cursor));
            }
        }
        return beans;
    }
}
