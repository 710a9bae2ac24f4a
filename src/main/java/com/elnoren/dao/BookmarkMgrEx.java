/*
 * Keeps bookmarks in the bookmarks table of the user database from UsersDbHelper, fetching that
 * database again on every call. Methods for user bookmarks filter on bmtype=1, while
 * setDefaultBookmark and getDefaultBookmark work on the single bmtype 0 row of each book. Cursors
 * read inside are closed here; the one that getAllBookmark returns belongs to the caller.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.Res;
import com.elnoren.util.UsersDbHelper;

/**
 * A book's bookmarks in the user database. bmtype 1 rows are the user's bookmarks; the one bmtype
 * 0 row of a book is its default bookmark, the page it was left at.
 */
public class BookmarkMgrEx {

    private static final String TABLE = "bookmarks";
    /**
     * Only getPageType uses it.
     */
    private Context context;

    /** context may be null where page type names are not asked for. */
    public BookmarkMgrEx(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return UsersDbHelper.getUserDBInstance();
    }

    /** Columns: ssid, title, pageType, pageNo, record, remark, insertTime, updateTime. */
    public Cursor getAllBookmark(String ssid) {
        // Sorted by insertTime, so the oldest bookmark comes first; the caller must close the
        // cursor.
        return db().query(TABLE, new String[] { "ssid", "title", "pageType", "pageNo", "record", "remark", "insertTime",
                "updateTime" }, "ssid=? and bmtype=1", new String[] { ssid }, null, null, "insertTime");
    }

    /** Returns the row id, -2 when the book already has a bookmark on this page, -1 on failure. */
    public long insertNewBookmark(String ssid, String title, int pageType, int pageNo, String record, String remark) {
        // Only user rows are checked, so a default bookmark on the same page does not block a new
        // one.
        if (hasBookmark(ssid, pageType, pageNo)) {
            return -2;
        }
        // A new user bookmark gets font number 0 and an empty font type; remark and record swap
        // places between this method's parameters and insertBookmark's.
        return insertBookmark(ssid, title, pageType, pageNo, remark, 0, "", record);
    }

    public long insertBookmark(String ssid, String title, int pageType, int pageNo, String remark, int fontNo,
            String fontType, String record) {
        // Always inserts bmtype 1 and returns the row id or -1; unlike insertNewBookmark it does
        // not check for a bookmark already on the page.
        return db().insert(TABLE, null, values(ssid, title, pageType, pageNo, remark, fontNo, fontType, record, 1));
    }

    /** Replaces the book's default bookmark. */
    public void setDefaultBookmark(String ssid, int pageType, int pageNo, int fontNo, String fontType, String record) {
        // Deleting first leaves exactly one bmtype 0 row per book after each call.
        db().delete(TABLE, "ssid=? and bmtype=0", new String[] { ssid });
        db().insert(TABLE, null, values(ssid, "", pageType, pageNo, "", fontNo, fontType, record, 0));
    }

    /** The default bookmark's page type, page number and record, or null. */
    public Object[] getDefaultBookmark(String ssid) {
        Cursor c = db().query(TABLE, new String[] { "pageType", "pageNo", "record" }, "ssid=? and bmtype=0",
                new String[] { ssid }, null, null, null);
        try {
            // Boxed values in order: Integer pageType, Integer pageNo, String record; callers must
            // cast them.
            return c.moveToFirst() ? new Object[] { c.getInt(0), c.getInt(1), c.getString(2) } : null;
        } finally {
            c.close();
        }
    }

    public boolean hasBookmark(String ssid, int pageType, int pageNo) {
        return count("ssid=? and bmtype=1 and pageType=? and pageNo=?", ssid, String.valueOf(pageType),
                String.valueOf(pageNo)) > 0;
    }

    public boolean deleteBookmark(String ssid, String title) {
        // Matches by title, so every user bookmark of the book with that title is removed; the
        // default row stays.
        return db().delete(TABLE, "ssid=? and bmtype=1 and title=?", new String[] { ssid, title }) > 0;
    }

    public boolean deleteBookMarkInPage(String ssid, int pageType, int pageNo) {
        return db().delete(TABLE, "ssid=? and bmtype=1 and pageType=? and pageNo=?",
                new String[] { ssid, String.valueOf(pageType), String.valueOf(pageNo) }) > 0;
    }

    public void deleteAllUserBookmark(String ssid) {
        // The bmtype 0 row is kept.
        db().delete(TABLE, "ssid=? and bmtype=1", new String[] { ssid });
    }

    /** Both the user's bookmarks and the default one. */
    public void deleteAllBookmark(String ssid) {
        db().delete(TABLE, "ssid=?", new String[] { ssid });
    }

    /**
     * Renames every user bookmark of the book titled oldTitle and refreshes updateTime; insertTime
     * is left as it was.
     */
    public void updateUserBookmark(String ssid, String oldTitle, String newTitle) {
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        values.put("updateTime", System.currentTimeMillis());
        db().update(TABLE, values, "ssid=? and bmtype=1 and title=?", new String[] { ssid, oldTitle });
    }

    /** The name of a page type (1 cover .. 9 back cover). */
    public String getPageType(int pageType) {
        // The index is the page type itself, so names[0] belongs to type 0; a type outside the
        // array gives an empty string. A null context fails here.
        String[] names = context.getResources().getStringArray(Res.getResourceId(context, "array", "page_type"));
        return pageType >= 0 && pageType < names.length ? names[pageType] : "";
    }

    private int count(String where, String... args) {
        // getCount runs the whole query over a single-column projection to count matches.
        Cursor c = db().query(TABLE, new String[] { "ssid" }, where, args, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private ContentValues values(String ssid, String title, int pageType, int pageNo, String remark, int fontNo,
            String fontType, String record, int bmtype) {
        // One timestamp for both columns, so a new row's insertTime equals its updateTime.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("title", title);
        values.put("pageType", pageType);
        values.put("pageNo", pageNo);
        values.put("record", record);
        values.put("remark", remark);
        values.put("insertTime", now);
        values.put("updateTime", now);
        values.put("bmtype", bmtype);
        values.put("fontNo", fontNo);
        values.put("fontType", fontType);
        return values;
    }
}
