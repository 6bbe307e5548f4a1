/*
 * Defines the database schema of two tables, the NTRIP and the direct IP connection histories, and
 * hands out sessions over it. The constructor registers both DAO classes so the base class builds
 * one config for each, and every session clones those configs. OpenHelper creates the tables when
 * the file is new. DevOpenHelper rebuilds them when an older schema version is opened.
 */
package com.renveren.android.space.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to the open helper as the database version; raising it makes DevOpenHelper drop and
	 * recreate both tables the next time the database is opened.
	 */
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(Database db, boolean ifNotExists) {
		// With ifNotExists false, CREATE TABLE throws if the table is already there; onCreate
		// passes false because it runs only on a new file.
		NtripHistoryDao.createTable(db, ifNotExists);
		DipHistoryDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(Database db, boolean ifExists) {
		NtripHistoryDao.dropTable(db, ifExists);
		DipHistoryDao.dropTable(db, ifExists);
	}

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(NtripHistoryDao.class);
		registerDaoClass(DipHistoryDao.class);
	}

	public DaoSession newSession() {
		// Session scope means that loading the same key twice within one session gives back the
		// same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	/**
	 * Creates all tables when the database file is new.
	 */
	public static abstract class OpenHelper extends DatabaseOpenHelper {
		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			createAllTables(db, false);
		}
	}

	/** Drops all tables on upgrade, so the saved connections are lost. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
					+ " by dropping all tables");
			// IF EXISTS lets the drop go through even if a table is absent, and onCreate then
			// recreates both tables empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

}
