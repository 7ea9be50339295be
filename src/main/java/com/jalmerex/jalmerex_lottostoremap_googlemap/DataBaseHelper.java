/*
 * Opens the SQLite file lottostore.db at version 1, creates its one table, store_new, when the
 * file is first made, and runs read-only SQL for callers.
 */
package com.jalmerex.jalmerex_lottostoremap_googlemap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "lottostore.db";
    static final int DB_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 판매점 테이블: DEAL645 는 '1' 또는 '2' 가 로또 판매점, datetime 은 초 단위
        db.execSQL("create table store_new (" +
                "no integer primary key, " +
                "DEAL645 text, " +
                "FIRMNM text, " +
                "RTLRSTRTELNO text, " +
                "BPLCLOCPLC1 text, " +
                "BPLCLOCPLC2 text, " +
                "BPLCLOCPLC3 text, " +
                "BPLCLOCPLC4 text, " +
                "BPLCLOCPLCDTLADRES text, " +
                "LATITUDE real, " +
                "LONGITUDE real, " +
                "datetime integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs sql as given on the readable database, which SQLiteOpenHelper opens once and then
     * reuses. No bind arguments are passed, so values must already be in the string, and the
     * caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }
}
