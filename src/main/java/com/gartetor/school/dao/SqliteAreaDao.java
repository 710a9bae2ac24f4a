package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.school.document.AreaInfo;

import java.util.List;

/**
 * The areas of the school directory, in a SQLite table.
 */
public class SqliteAreaDao extends SQLiteOpenHelper {

    private static SqliteAreaDao instance;

    private SqliteAreaDao(Context context) {
        super(context, "areas.db", null, 1);
    }

    public static synchronized SqliteAreaDao getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteAreaDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE area (id INTEGER PRIMARY KEY, name TEXT, domain TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public AreaInfo get(int id) {
        Cursor c = getReadableDatabase().query("area", new String[] {"name", "domain"}, "id=?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? new AreaInfo(id, c.getString(0), c.getString(1)) : null;
        } finally {
            c.close();
        }
    }

    /** Replaces the stored areas with these. */
    public void replaceAll(List<AreaInfo> areas) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("area", null, null);
            for (AreaInfo area : areas) {
                ContentValues values = new ContentValues();
                values.put("id", area.getId());
                values.put("name", area.getName());
                values.put("domain", area.getDomain());
                db.insert("area", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
