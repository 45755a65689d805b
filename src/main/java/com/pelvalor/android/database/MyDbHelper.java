/*
 * A SQLiteOpenHelper over one file per user, named from cust_id. onCreate builds the schema by
 * reflection over DbConstant's public fields whose names start with CREATE_. The other methods are
 * thin wrappers that ask for the writable database on each call and turn counts into booleans
 * where that is simpler. getInstance builds a new helper every time; the managers in this code
 * reach theirs through the application instance.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.sql.SQLException;

/** The database of one user (one file per cust_id) with the tables and indexes of DbConstant. */
public class MyDbHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; onCreate runs only when the database file is first created.
	 */
	private static final int VERSION = 1;

	private MyDbHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	public static MyDbHelper getInstance(Context context, String cust_id) {
		// For example, cust_id "123" gives the file qyx_123.db, so each user's data stays in its
		// own file.
		return new MyDbHelper(context, "qyx_" + cust_id + ".db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tables first, then their indexes
		for (int pass = 0; pass < 2; pass++) {
			// getFields returns fields in no fixed order, hence the two passes: pass 0 runs
			// statements whose names lack INDEX, and pass 1 runs those with it, so each table
			// exists before its indexes.
			for (Field f : DbConstant.class.getFields()) {
				if (f.getName().startsWith("CREATE_") && f.getName().contains("INDEX") == (pass == 1)) {
					try {
						// null works as the receiver because the fields are static; the cast
						// requires every CREATE_ field to be a String.
						db.execSQL((String) f.get(null));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor select(String table) {
		// Reads also use the writable handle; SQLiteOpenHelper keeps one opened database and
		// returns it again on later calls.
		return getWritableDatabase().query(table, null, null, null, null, null, null);
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/** Rows matching where, newest orderCol first, one page of limit rows from offset. */
	public Cursor queryLimit(int limit, int offset, String table, String orderCol, String where) {
		// Only limit and offset are bound; table, where and orderCol go into the SQL as text, and
		// where must not be empty because WHERE is always written. Example: limit 20, offset 40
		// gives rows 41 to 60.
		return getWritableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + where + " ORDER BY " + orderCol
				+ " DESC LIMIT ? OFFSET ?", new String[] { String.valueOf(limit), String.valueOf(offset) });
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	/**
	 * columns and values are parallel arrays, stored as strings; the result is the number of rows
	 * changed.
	 */
	public int update(String table, String[] columns, String[] values, String where, String[] whereArgs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			cv.put(columns[i], values[i]);
		}
		return getWritableDatabase().update(table, cv, where, whereArgs);
	}

	public boolean update(String table, ContentValues values, String where, String[] whereArgs) {
		return getWritableDatabase().update(table, values, where, whereArgs) > 0;
	}

	public boolean delete(String table, String where, String[] whereArgs) {
		return getWritableDatabase().delete(table, where, whereArgs) > 0;
	}

	/**
	 * Turns Android's unchecked SQLException into a checked java.sql.SQLException, keeping the
	 * cause.
	 */
	public void execSQL(String sql) throws SQLException {
		try {
			getWritableDatabase().execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
}
