package com.rentatix.rentatix.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The channel data kept on the device: one row a channel, its id and its data.
 */
public final class DataStore extends SQLiteOpenHelper {
    static final String TABLE = "channels";

    DataStore(Context context) {
        // Version 1. A higher number runs onUpgrade.
        super(context, "rentatix.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Making id the primary key is what lets CONFLICT_REPLACE replace a row of the same id.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade loses every stored channel.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Keeps channel lines ("id", a tab, the data), replacing the rows of the same ids.
     */
    final void storeChannels(List<String> lines) {
        SQLiteDatabase db = getWritableDatabase();
        // All lines are kept, or none if one insert throws.
        db.beginTransaction();
        try {
            for (String line : lines) {
                int tab = line.indexOf('\t');
                // Lines with no tab, or with the tab first (an empty id), are skipped. "42\tName"
                // gives id "42" and data "Name".
                if (tab > 0) {
                    ContentValues values = new ContentValues();
                    values.put("id", line.substring(0, tab));
                    values.put("data", line.substring(tab + 1));
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
