package com.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database that keeps the car search history (table search_log, read and written
 * by DBManager).
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Only this name is used, so every DBOpenHelper instance opens the same search history.
	 */
	private static final String DATABASE_NAME = "search_log.db";
	private static final int DATABASE_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists search_log("
				+ "id integer primary key autoincrement, brand_name varchar(100), brandid integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any rise of DATABASE_VERSION drops the table, so the whole search history is lost on
		// upgrade and nothing is migrated.
		db.execSQL("drop table if exists search_log");
		onCreate(db);
	}
}
