/*
 * SQLite helper for phone_database.db, which holds one table of contact name, number, last date
 * and picture, with columns declared without types. The schema is at version 2, and any upgrade
 * drops the table and recreates it empty, so stored rows are lost.
 */
package com.raltevo.voicebutton;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class PhoneDataBase  extends SQLiteOpenHelper implements
		BaseColumns {

	public static final String name = "name";
	public static final String telNumber = "telNumber";
	public static final String lastDate = "lastDate";
	public static final String pict = "pict";

	public static final String TABLE_NAME = "contact_table";

	private static final String DATABASE_NAME = "phone_database.db";
	/**
	 * Raising this makes onUpgrade run on existing installs, which deletes all rows.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME
			+ "(" + name + "," + telNumber + "," + lastDate + "," + pict + ");";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	public PhoneDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(SQL_CREATE_ENTRIES);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);

	}
}
