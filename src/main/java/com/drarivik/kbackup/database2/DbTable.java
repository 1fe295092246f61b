/*
 * Contract DatabaseHelper calls on each listed table to create or upgrade it.
 */
package com.drarivik.kbackup.database2;

import android.database.sqlite.SQLiteDatabase;

public interface DbTable {
   void onCreate(SQLiteDatabase database);

   void onUpgrade(SQLiteDatabase database, int oldVersion);
}
