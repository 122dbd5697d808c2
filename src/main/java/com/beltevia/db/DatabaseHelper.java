/*
 * Opens the beltevia.db SQLite file at schema version 7 through SQLiteOpenHelper. A fresh database
 * gets a favorite table seeded with four empty rows and the pembayaran_doku payment table; opening
 * a file stored at an older version only rebuilds pembayaran_doku.
 */
package com.beltevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Must name the same table as createTableSql, since both callbacks drop by this name and then
     * run that statement.
     */
    String tableName = "pembayaran_doku";
    String createTableSql = "create table pembayaran_doku(id integer primary key, customer_id text not null, customer_name text not null, credit_card text not null, token_payment text not null);";

    public DatabaseHelper(Context context) {
        super(context, "beltevia.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Data", "onCreate: create table favorite(ID integer primary key, favoriteName text not null, favoritePickup text null,lat text null,lng text null,note text null);");
        db.execSQL("create table favorite(ID integer primary key, favoriteName text not null, favoritePickup text null,lat text null,lng text null,note text null);");
        // Seeds exactly four rows, IDs 1 to 4, with empty strings in every other column.
        db.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('1','','','','','');");
        db.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('2','','','','','');");
        db.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('3','','','','','');");
        db.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('4','','','','','');");
        db.execSQL("DROP TABLE IF EXISTS '" + this.tableName + "'");
        db.execSQL(this.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DB", "oldVersion :" + oldVersion + "\n newVersion :" + newVersion);
        // Drops the payment table with its rows before recreating it; favorite keeps its data
        // across upgrades.
        db.execSQL("DROP TABLE IF EXISTS '" + this.tableName + "'");
        db.execSQL(this.createTableSql);
    }
}
