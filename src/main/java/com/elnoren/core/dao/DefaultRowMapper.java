/*
 * Base for row mappers whose helpers read a column by name, so a mapper need not track column
 * positions.
 */
package com.elnoren.core.dao;

import android.database.Cursor;

/**
 * A RowMapper that reads columns by name; a column the cursor lacks reads as null or 0.
 */
public abstract class DefaultRowMapper<T> implements RowMapper<T> {

    protected String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the projection lacks; that case yields the default
        // here instead of throwing.
        return index < 0 ? null : cursor.getString(index);
    }

    protected int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    protected long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
