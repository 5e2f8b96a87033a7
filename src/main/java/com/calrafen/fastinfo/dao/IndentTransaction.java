/*
 * Keeps completed orders in the indent_transaction table, one row per CaseBean. insert stores a
 * list of beans, query rebuilds a fresh list from all rows, and delect clears the table. Every
 * call opens its own handle from the inherited db helper, holds it in the shared dbWriter or
 * dbReader field, and closes it before returning.
 */
package com.calrafen.fastinfo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.calrafen.fastinfo.Bean.CaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已成交的订单
 */
public class IndentTransaction extends IndentDBHelper {

    public IndentTransaction(Context context) {
        super(context);
    }

    @Override
    public <T> void insert(T t) {
        // The argument has to be a List of CaseBean. Because the cast is unchecked, a list of
        // another type only fails once the loop takes an element, and an empty list leaves the
        // table as it was.
        List<CaseBean> beans = (List<CaseBean>) t;
        dbWriter = db.getWritableDatabase();
        for (CaseBean bean : beans) {
            //创建 ContentValues
            ContentValues contentValues = new ContentValues();
            contentValues.put("id",bean.getId());
            contentValues.put("address",bean.getAddress());
            contentValues.put("image",bean.getImage());
            contentValues.put("distance",bean.getDistance());
            contentValues.put("Type",bean.getType());
            contentValues.put("time",bean.getTime());
            contentValues.put("money",bean.getMoney());
            contentValues.put("ltime",bean.getLtime());
            contentValues.put("state",bean.getState());
            // Each row is written separately, outside any transaction. The result, a row id or -1
            // on error, goes only to the log, so one bad row does not stop later rows or tell the
            // caller.
            long row = dbWriter.insert("indent_transaction", null, contentValues);
            Log.i("已成交----数据插入", "--数据库--row="+row);
        }
        dbWriter.close();
    }

    @Override
    public <T> void insert(T t, int flage) {

    }

    @Override
    public <T> T query() {
        dbReader = db.getReadableDatabase();
        Cursor cursor = dbReader.query("indent_transaction", null, null, null, null, null, null);
        List<CaseBean> beans = new ArrayList<>();
        while (cursor.moveToNext()) {
            CaseBean bean = new CaseBean();
            // Each value is fetched by column name rather than position, so this matches the
            // schema whatever the column order.
            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
            bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            bean.setImage(cursor.getString(cursor.getColumnIndex("image")));
            bean.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
            bean.setType(cursor.getString(cursor.getColumnIndex("Type")));
            bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
            bean.setMoney(cursor.getString(cursor.getColumnIndex("money")));
            bean.setLtime(cursor.getString(cursor.getColumnIndex("ltime")));
            bean.setState(cursor.getString(cursor.getColumnIndex("state")));
            Log.i("DBHelper", "--数据库--symptom="+cursor.getString(cursor.getColumnIndex("address")));
            beans.add(bean);
        }
        // The cursor must be closed before its database handle. An empty table gives an empty
        // list, not null.
        cursor.close();
        dbReader.close();
        Log.i("DBHelper", "--数据库--beans="+beans.size());
        return (T) beans;
    }

    @Override
    public <T> T query(int flage) {
        return null;
    }

    @Override
    public void delect() {
        dbWriter = db.getWritableDatabase();
        // Passing null as the where clause deletes all rows.
        long row = dbWriter.delete("indent_transaction",null,null);
        dbWriter.close();
        Log.i("DBHelper", "--数据库--row="+row);
    }

    @Override
    public void delect(int flage) {

    }

    @Override
    public boolean tabIsExist(String tabName) {
        return super.tabIsExist("indent_transaction");
    }
}
