/*
 * Maps NtripHistory objects to rows of the NTRIP_HISTORY table for greenDAO. The eight columns
 * keep one order everywhere: property ordinals and cursor offsets run from 0 to 7, and statement
 * parameters run from 1 to 8. AbstractDao fills insert and update statements through bindValues
 * and builds or refreshes objects through the readEntity overloads. It stores the assigned row id
 * back through updateKeyAfterInsert. Any added column has to be placed at the same position in all
 * of these methods.
 */
package com.renveren.android.space.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renveren.android.space.entity.NtripHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NTRIP_HISTORY".
 */
public class NtripHistoryDao extends AbstractDao<NtripHistory, Long> {

	public static final String TABLENAME = "NTRIP_HISTORY";

	/**
	 * Properties of entity NtripHistory.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal, Java type, field name, primary-key flag and column name; the ordinal is the
		 * column's position in createTable.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Hostname = new Property(1, String.class, "hostname", false, "HOSTNAME");
		public final static Property Friendlyname = new Property(2, String.class, "friendlyname", false, "FRIENDLYNAME");
		public final static Property Port = new Property(3, String.class, "port", false, "PORT");
		public final static Property Mountpoint = new Property(4, String.class, "mountpoint", false, "MOUNTPOINT");
		public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
		public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
		/**
		 * STRRECORD has ordinal 7, is bound as parameter 8 and is read at offset + 7.
		 */
		public final static Property Strrecord = new Property(7, String.class, "strrecord", false, "STRRECORD");
	}

	public NtripHistoryDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted with no id gets the
		// next free value.
		db.execSQL("CREATE TABLE " + constraint + "\"NTRIP_HISTORY\" (" + //
				"\"_id\" INTEGER PRIMARY KEY ," + // 0: id
				"\"HOSTNAME\" TEXT," + // 1: hostname
				"\"FRIENDLYNAME\" TEXT," + // 2: friendlyname
				"\"PORT\" TEXT," + // 3: port
				"\"MOUNTPOINT\" TEXT," + // 4: mountpoint
				"\"USERNAME\" TEXT," + // 5: username
				"\"PASSWORD\" TEXT," + // 6: password
				"\"STRRECORD\" TEXT);"); // 7: strrecord
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		// With ifExists false the DROP throws when the table is missing.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NTRIP_HISTORY\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, NtripHistory entity) {
		// Clears the reused statement so that a null field binds NULL rather than the previous
		// entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		// With no id, parameter 1 stays NULL and SQLite picks the key.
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

		String mountpoint = entity.getMountpoint();
		if (mountpoint != null) {
			stmt.bindString(5, mountpoint);
		}

		String username = entity.getUsername();
		if (username != null) {
			stmt.bindString(6, username);
		}

		// Parameter index is one more than the property ordinal: password has ordinal 6 and binds
		// to 7.
		String password = entity.getPassword();
		if (password != null) {
			stmt.bindString(7, password);
		}

		String strrecord = entity.getStrrecord();
		if (strrecord != null) {
			stmt.bindString(8, strrecord);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, NtripHistory entity) {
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

		String mountpoint = entity.getMountpoint();
		if (mountpoint != null) {
			stmt.bindString(5, mountpoint);
		}

		String username = entity.getUsername();
		if (username != null) {
			stmt.bindString(6, username);
		}

		String password = entity.getPassword();
		if (password != null) {
			stmt.bindString(7, password);
		}

		String strrecord = entity.getStrrecord();
		if (strrecord != null) {
			stmt.bindString(8, strrecord);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity in the row, at offset + 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public NtripHistory readEntity(Cursor cursor, int offset) {
		// Argument order must follow the column order; every field after id is a String, so a
		// swapped pair would still compile and silently mix up values.
		NtripHistory entity = new NtripHistory( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hostname
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendlyname
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // port
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mountpoint
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // strrecord
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, NtripHistory entity, int offset) {
		// Refreshes an existing object in place, column by column with the same offsets as the
		// constructor path.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setHostname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFriendlyname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPort(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setMountpoint(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setStrrecord(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
	}

	@Override
	protected final Long updateKeyAfterInsert(NtripHistory entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(NtripHistory entity) {
		// Null entity gives a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(NtripHistory entity) {
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}

}
