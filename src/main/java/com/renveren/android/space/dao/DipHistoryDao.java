/*
 * Maps DipHistory objects to rows of the DIP_HISTORY table for greenDAO. The column order id,
 * hostname, friendlyname, port fixes both the statement parameter indexes (1 to 4) and the cursor
 * offsets (0 to 3). The base AbstractDao calls bindValues to fill insert and update statements and
 * readEntity to build objects from query cursors. It calls updateKeyAfterInsert to write the new
 * row id back into the object.
 */
package com.renveren.android.space.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renveren.android.space.entity.DipHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DIP_HISTORY".
 */
public class DipHistoryDao extends AbstractDao<DipHistory, Long> {

	public static final String TABLENAME = "DIP_HISTORY";

	/**
	 * Properties of entity DipHistory.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The ordinals must match the column order in createTable and the offsets in readEntity;
		 * the fourth argument marks the primary key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Hostname = new Property(1, String.class, "hostname", false, "HOSTNAME");
		public final static Property Friendlyname = new Property(2, String.class, "friendlyname", false, "FRIENDLYNAME");
		public final static Property Port = new Property(3, String.class, "port", false, "PORT");
	}

	public DipHistoryDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// A column declared INTEGER PRIMARY KEY is SQLite's rowid, so a row inserted without an id
		// gets the next free rowid.
		db.execSQL("CREATE TABLE " + constraint + "\"DIP_HISTORY\" (" + //
				"\"_id\" INTEGER PRIMARY KEY ," + // 0: id
				"\"HOSTNAME\" TEXT," + // 1: hostname
				"\"FRIENDLYNAME\" TEXT," + // 2: friendlyname
				"\"PORT\" TEXT);"); // 3: port
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIP_HISTORY\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, DipHistory entity) {
		// The statement is reused, so bindings are cleared first; otherwise a field that is null
		// here would keep the previous entity's value instead of binding NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves parameter 1 as NULL, so SQLite assigns the key on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String hostname = entity.getHostname();
		if (hostname != null) {
			stmt.bindString(2, hostname);
		}

		String friendlyname = entity.getFriendlyname();
		if (friendlyname != null) {
			stmt.bindString(3, friendlyname);
		}

		String port = entity.getPort();
		if (port != null) {
			stmt.bindString(4, port);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, DipHistory entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String hostname = entity.getHostname();
		if (hostname != null) {
			stmt.bindString(2, hostname);
		}

		String friendlyname = entity.getFriendlyname();
		if (friendlyname != null) {
			stmt.bindString(3, friendlyname);
		}

		String port = entity.getPort();
		if (port != null) {
			stmt.bindString(4, port);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row; the key is the first of
		// them.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public DipHistory readEntity(Cursor cursor, int offset) {
		DipHistory entity = new DipHistory( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hostname
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendlyname
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // port
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, DipHistory entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setHostname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFriendlyname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPort(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected final Long updateKeyAfterInsert(DipHistory entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(DipHistory entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(DipHistory entity) {
		// Unlike getKey this does not accept null; the base class's save uses it to choose an
		// update over an insert.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		// True lets the base class update and refresh rows of entities that already exist.
		return true;
	}

}
