/*
 * Base for DAOs over a database that the subclass opens: createSQLiteDatabase(true) serves reads,
 * (false) serves writes, and each call asks for the database again. Query cursors are read and
 * closed before returning.
 */
package com.elnoren.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on the database a subclass opens, reading rows through a RowMapper; each cursor is
 * closed here.
 */
public abstract class SqliteTemplate {

	protected abstract SQLiteDatabase createSQLiteDatabase(boolean isReadOnly);

	/**
	 * Binds exactly one argument, so sql must contain exactly one placeholder.
	 */
	protected <T> List<T> query(String sql, String arg, RowMapper<T> rowMapper) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = createSQLiteDatabase(true).rawQuery(sql, new String[] {arg});
		try {
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	protected boolean exist(String sql, String... args) {
		Cursor cursor = createSQLiteDatabase(true).rawQuery(sql, args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns SQLiteDatabase.insert's new row id, or -1 when the insert fails.
	 */
	protected long insert(String table, String nullColumnHack, ContentValues values) {
		return createSQLiteDatabase(false).insert(table, nullColumnHack, values);
	}

	/**
	 * Returns the number of rows changed.
	 */
	protected int update(String table, ContentValues values, String whereClause, String... whereArgs) {
		return createSQLiteDatabase(false).update(table, values, whereClause, whereArgs);
	}
}
