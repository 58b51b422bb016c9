/*
 * Opens the app's SQLite file "wywlx.db" at schema version 2 and defines the single table_ctb
 * table that DbService reads and writes.
 */
package com.lz.localgamewywlx.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlLiteHelper extends SQLiteOpenHelper {

	/**
	 * onCreate runs only for a new file. Because onUpgrade does nothing, a database created at an
	 * older version keeps its old schema after the version bump.
	 */
	private static final int DBVersion = 2;

	/**
	 * Instance field read by DbService through its helper reference.
	 */
	public final String TABLE_CTB = "table_ctb";

	public SqlLiteHelper(Context context) {

		super(context, "wywlx.db",
				null, DBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The table has no primary key or unique constraint, so DbService's isInCtb check is what
		// keeps duplicates for the four key columns out.
		db.execSQL("create table if not exists "

				+ TABLE_CTB
				+ "("

				+ "uid" + " integer default 0, " + "tid" + " text null, "
				+ "lv" + " text null, " + "timu" + " text null, "
				+ "optiona" + " text null, " + "optionb" + " text null, "
				+ "optionc" + " text null, " + "optiond" + " text null, "
				+ "answer" + " text null, " + "jiexi" + " text null, "
				+ "chuchu" + " text null, " + "word" + " text null, "
				+ "tmtype" + " text null, " + "juzi" + " text null, "
				+ "gamescene" + " text null, " + "itime" + " integer default 0, "
				+ "utime" + " integer default 0"

				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
