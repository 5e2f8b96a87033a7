/*
 * Builds the SQLite schema for the order records. SQLiteOpenHelper calls onCreate only when the
 * database file does not yet exist, and onCreate makes four tables with the same columns, named
 * for failed and completed orders and for failed and completed single orders. Editing these
 * statements therefore changes nothing on a database that was already created.
 */
package com.calrafen.fastinfo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IndentDB extends SQLiteOpenHelper {


    public IndentDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an auto-incrementing _id key and nine VARCHAR columns, so every bean
        // field is stored as text. The id column is separate from _id and is not unique.
        String autordb = "CREATE TABLE indent_failure ( _id INTEGER PRIMARY KEY AUTOINCREMENT , id VARCHAR ,  address VARCHAR ,  image VARCHAR ,  distance VARCHAR ,  Type VARCHAR ,  time VARCHAR ,  money VARCHAR ,  ltime VARCHAR ,  state VARCHAR ) ";
        String indent_transaction = "CREATE TABLE indent_transaction ( _id INTEGER PRIMARY KEY AUTOINCREMENT , id VARCHAR ,  address VARCHAR ,  image VARCHAR ,  distance VARCHAR ,  Type VARCHAR ,  time VARCHAR ,  money VARCHAR ,  ltime VARCHAR ,  state VARCHAR ) ";
        String buydb = "CREATE TABLE single_failure ( _id INTEGER PRIMARY KEY AUTOINCREMENT , id VARCHAR ,  address VARCHAR ,  image VARCHAR ,  distance VARCHAR ,  Type VARCHAR ,  time VARCHAR ,  money VARCHAR ,  ltime VARCHAR ,  state VARCHAR ) ";
        String uploaddb = "CREATE TABLE single_transaction ( _id INTEGER PRIMARY KEY AUTOINCREMENT , id VARCHAR ,  address VARCHAR ,  image VARCHAR ,  distance VARCHAR ,  Type VARCHAR ,  time VARCHAR ,  money VARCHAR ,  ltime VARCHAR ,  state VARCHAR ) ";
        db.execSQL(autordb);
        db.execSQL(indent_transaction);
        db.execSQL(buydb);
        db.execSQL(uploaddb);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
