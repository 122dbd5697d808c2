package com.beltevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    String tableName = "pembayaran_doku";
    String createTableSql = "create table pembayaran_doku(id integer primary key, customer_id text not null, customer_name text not null, credit_card text not null, token_payment text not null);";

    public DatabaseHelper(Context paramContext) {
        // Raising this version makes existing installs run onUpgrade on next open.
        super(paramContext, "beltevia.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        Log.d("Data", "onCreate: create table favorite(ID integer primary key, favoriteName text not null, favoritePickup text null,lat text null,lng text null,note text null);");
        paramSQLiteDatabase.execSQL("create table favorite(ID integer primary key, favoriteName text not null, favoritePickup text null,lat text null,lng text null,note text null);");
        paramSQLiteDatabase.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('1','','','','','');");
        paramSQLiteDatabase.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('2','','','','','');");
        paramSQLiteDatabase.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('3','','','','','');");
        paramSQLiteDatabase.execSQL("insert into favorite(ID,favoriteName,favoritePickup,lat,lng,note) values ('4','','','','','');");
        // pembayaran_doku is built by the same drop-and-create that onUpgrade uses.
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS '" + this.tableName + "'");
        paramSQLiteDatabase.execSQL(this.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        Log.i("DB", "oldVersion :" + paramInt1 + "\n newVersion :" + paramInt2);
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS '" + this.tableName + "'");
        paramSQLiteDatabase.execSQL(this.createTableSql);
    }
}
