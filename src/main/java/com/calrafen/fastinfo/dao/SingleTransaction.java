/*
 * Holds completed single orders in the single_transaction table, turning each CaseBean into one
 * row and back. insert adds a list of beans, query returns every stored row as a new list, and
 * delect removes them all. Each call gets a handle from the inherited db helper, keeps it in the
 * shared dbWriter or dbReader field, and closes it on the way out.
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
 *  已成交的单订
 */
public class SingleTransaction extends IndentDBHelper {
    public SingleTransaction(Context context) {
        super(context);
    }

    @Override
    public <T> void insert(T t) {
        // The generic argument is treated as a List of CaseBean. The cast is unchecked, so the
        // wrong type surfaces only when the loop reads an element, and an empty list causes no
        // writes.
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
            // Inserts run one per bean with no enclosing transaction. The returned id, or -1 on
            // failure, is logged and then dropped, so the loop carries on and the caller is not
            // told.
            long row = dbWriter.insert("single_transaction", null, contentValues);
            Log.i("DBHelper", "--数据库--row="+row);
        }
        dbWriter.close();
    }

    @Override
    public <T> void insert(T t, int flage) {

    }

    @Override
    public <T> T query() {
        dbReader = db.getReadableDatabase();
        Cursor cursor = dbReader.query("single_transaction", null, null, null, null, null, null);
        List<CaseBean> beans = new ArrayList<>();
        while (cursor.moveToNext()) {
            CaseBean bean = new CaseBean();
            // Looking columns up by name keeps each setter tied to the right column regardless of
            // table layout.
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
        // The cursor is closed ahead of the database handle. A table with no rows yields an empty
        // list.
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
        // A null where clause clears the whole table.
        long row = dbWriter.delete("single_transaction",null,null);
        dbWriter.close();
        Log.i("DBHelper", "--数据库--row="+row);
    }

    @Override
    public void delect(int flage) {

    }

    @Override
    public boolean tabIsExist(String tabName) {
        return super.tabIsExist("single_transaction");
    }
}
