/*
 * Stores the user's book categories, each a uuid, a name and an isDefault flag, in the provider's
 * classify table. insertIfNotExist checks by uuid before inserting, and getAll returns the rows in
 * rowid order.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.document.Classify;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;

import java.util.List;

/**
 * The categories through the book provider (classify, classify/<uuid>).
 */
public class SqliteClassifyDao extends SqliteSupport implements IClassifyDao {

	@Inject
	protected ContentResolver contentResolver;

	private Uri all() {
		return Uri.parse("content://" + ConstantModule.provider_package_name + "/classify");
	}

	private Uri byId(String uuid) {
		return Uri.withAppendedPath(all(), String.valueOf(uuid));
	}

	@Override
	public boolean update(String uuid, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Only the name changes; the uuid, which is the key in the row's URI, stays the same.
		return contentResolver.update(byId(uuid), values, null, null) > 0;
	}

	@Override
	public boolean insertIfNotExist(Classify classify) {
		// The && skips insert when a row with that uuid exists and returns false; otherwise the
		// result is insert's.
		return !exist(contentResolver.query(byId(classify.uuid), null, null, null, null)) && insert(classify);
	}

	@Override
	public boolean insert(Classify classify) {
		ContentValues values = new ContentValues();
		values.put("uuid", classify.uuid);
		values.put("name", classify.name);
		values.put("isDefault", classify.isDefault);
		try {
			contentResolver.insert(all(), values);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean delete(String uuid) {
		return contentResolver.delete(byId(uuid), null, null) > 0;
	}

	@Override
	public List<Classify> getAll() {
		return query(contentResolver.query(all(), null, null, null, "rowid"), new DefaultRowMapper<Classify>() {
			@Override
			public Classify mapRow(Cursor cursor) throws SQLiteException {
				Classify classify = new Classify(getString(cursor, "uuid"), getString(cursor, "name"));
				classify.isDefault = getInt(cursor, "isDefault");
				return classify;
			}
		});
	}
}
