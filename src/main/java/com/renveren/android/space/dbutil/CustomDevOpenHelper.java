/*
 * Opens the app's SQLite database, Space.db, through the DaoMaster development helper with no
 * cursor factory, and exposes a second path for that file name inside a Space_DB folder on
 * external storage.
 */
package com.renveren.android.space.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.renveren.android.space.dao.DaoMaster;

import java.io.File;

public class CustomDevOpenHelper extends DaoMaster.DevOpenHelper {

	public static final boolean IS_STORE_ON_SD = false;
	private static final String DB_NAME = "Space.db";
	private static final String DB_FOLDERNAME = "Space_DB";

	public CustomDevOpenHelper(Context context) {
		super(context, DB_NAME, null);
	}

	public void deleteDb() {
	}

	private static final File DATABASE_FILE_PATH = Environment.getExternalStorageDirectory();
	/**
	 * Computed once at class load from the external storage root, giving root/Space_DB/Space.db.
	 */
	public static final String DB_FULL_PATH = DATABASE_FILE_PATH.getAbsolutePath() + File.separator + DB_FOLDERNAME
			+ File.separator + DB_NAME;

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}
}
