/*
 * Maps StatisticsBean2 rows to and from the statistics2 table. createSql gives the schema for the
 * DB helper's onCreate, toValues builds the column values for an insert, and fromCursor reads the
 * cursor's current row back by column name.
 */
package com.common.common.statistic2;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The legacy event table: its schema and how a row maps to a {@link StatisticsBean2}.
 */
public class StatisticsDao2 {
    public static final String TABLE = "statistics2";

    public String createSql() {
        // uuid is the primary key, so a second row with the same uuid conflicts. upid is NOT NULL
        // with '' as its default, and '' marks a row not yet sent.
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (uuid TEXT PRIMARY KEY, event TEXT, label TEXT,"
                + " tstamp INTEGER, date TEXT, status INTEGER, ver TEXT, upid TEXT NOT NULL DEFAULT '')";
    }

    public ContentValues toValues(StatisticsBean2 bean) {
        ContentValues values = new ContentValues();
        values.put("uuid", bean.getUuid());
        values.put("event", bean.getEvent());
        values.put("label", bean.getLabel());
        values.put("tstamp", bean.getTstamp());
        values.put("date", bean.getDate());
        values.put("status", bean.getStatus());
        values.put("ver", bean.getVer());
        // A null upid is stored as '' so it meets the NOT NULL column and still matches the upid =
        // '' queries.
        values.put("upid", bean.getUpid() == null ? "" : bean.getUpid());
        return values;
    }

    public StatisticsBean2 fromCursor(Cursor cursor) {
        StatisticsBean2 bean = new StatisticsBean2();
        // getColumnIndexOrThrow throws when a column is absent, so the cursor must include all
        // eight columns.
        bean.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
        bean.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("event")));
        bean.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("label")));
        bean.setTstamp(cursor.getLong(cursor.getColumnIndexOrThrow("tstamp")));
        bean.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
        bean.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        bean.setVer(cursor.getString(cursor.getColumnIndexOrThrow("ver")));
        bean.setUpid(cursor.getString(cursor.getColumnIndexOrThrow("upid")));
        return bean;
    }
}
