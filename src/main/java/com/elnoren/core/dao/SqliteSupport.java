/*
 * Base for reading cursors, such as provider results, passed in by callers. Every method here
 * consumes and closes the cursor, so it cannot be used again afterwards.
 */
package com.elnoren.core.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads query results through a RowMapper and closes each cursor it is given. A null cursor (no
 * provider) reads as no rows.
 */
public abstract class SqliteSupport {

    /**
     * Maps every row and keeps the first; gives null both for no rows and for a null cursor.
     */
    protected <T> T get(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = query(cursor, mapper);
        return list.isEmpty() ? null : list.get(0);
    }

    protected boolean exist(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    protected <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<T>();
        if (cursor != null) {
            try {
                // The cursor starts before the first row, so moveToNext visits each row once.
                while (cursor.moveToNext()) {
                    list.add(mapper.mapRow(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
