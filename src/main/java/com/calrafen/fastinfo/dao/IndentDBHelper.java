/*
 * Base for order-cache tables stored in the local SQLite file indent.db, where each subclass
 * implements insert, query and delete for its own table. The shared helper is built in the
 * constructor, and subclasses keep the reader and writer handles in the protected fields.
 */
package com.calrafen.fastinfo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 订单缓存表的基类：打开 IndentDB，子类各管一张表
 */
public abstract class IndentDBHelper {
    protected IndentDB db;
    protected SQLiteDatabase dbWriter;
    protected SQLiteDatabase dbReader;

    public IndentDBHelper(Context context) {
        // Database name "indent.db" at schema version 1; raising the version is what makes the
        // helper run its upgrade path.
        db = new IndentDB(context, "indent.db", null, 1);
    }

    public abstract <T> void insert(T t);

    public abstract <T> void insert(T t, int flage);

    public abstract <T> T query();

    public abstract <T> T query(int flage);

    public abstract void delect();

    public abstract void delect(int flage);

    /**
     * 表 tabName 是否存在
     */
    public boolean tabIsExist(String tabName) {
        dbReader = db.getReadableDatabase();
        // The table name is bound as a parameter and matched against sqlite_master; count(*)
        // always yields one row.
        Cursor cursor = dbReader.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[] { tabName });
        boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        // The reader is closed after the check, so later work must open the database again.
        dbReader.close();
        return exist;
    }
}
