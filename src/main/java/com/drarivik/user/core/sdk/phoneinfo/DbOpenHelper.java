/*
 * Lets SQLiteOpenHelper open the named database at DbConfig's version, creating no tables itself
 * because PhoneInfoDao creates each table before its first insert. When the stored version is
 * older and no listener is set, onUpgrade drops every table, and the DAO recreates them on the
 * next save.
 */
package com.drarivik.user.core.sdk.phoneinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DbOpenHelper extends SQLiteOpenHelper {
	private DbUpgradeListener listener;

	private DbManager owner;

	public DbOpenHelper(DbManager owner, Context context, String name,
			int version, DbUpgradeListener listener) {
		super(context, name, null, version);
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (listener != null) {
			// nothing is done when a listener is set
		} else {
			owner.dropAllTables(db);
		}

	}
}
