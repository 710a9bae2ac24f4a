/*
 * Opens the reader's user database, shared as one static SQLiteDatabase, and creates its bookmark
 * and cloud-sync tables. Each call to getUserDBInstance works out the path again from oneUserDb
 * and the current user's folder. When that path differs from the open one, the old database is
 * closed and the new one opened. Both methods are synchronized on the class, so swapping and
 * closing the handle never overlap.
 */
package com.elnoren.util;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reader.util.UsersUtil;

import java.io.File;

/**
 * The reader's user database: bookmarks and the cloud sync records. One database serves all users
 * when ConstantModule.oneUserDb is set (in the users' folder), else each user has one in his
 * folder.
 */
public class UsersDbHelper {

    private static SQLiteDatabase db;
    private static String dbPath;

    /**
     * Every statement uses IF NOT EXISTS, so running them all on each open leaves existing tables
     * and rows alone.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS bookmarks (ssid TEXT, title TEXT, pageType INTEGER, pageNo INTEGER,"
                + " record TEXT, remark TEXT, insertTime INTEGER, updateTime INTEGER, bmtype INTEGER,"
                + " fontNo INTEGER, fontType TEXT)",
        "CREATE TABLE IF NOT EXISTS note_cloud_log (ssid TEXT, user_name TEXT, revision INTEGER,"
                + " last_update_md5 TEXT, update_time INTEGER)",
        "CREATE TABLE IF NOT EXISTS book_mark_cloud_log (ssid TEXT, user_name TEXT, revision INTEGER,"
                + " last_update_md5 TEXT, update_time INTEGER)",
        "CREATE TABLE IF NOT EXISTS share_records (ssid TEXT, user_name TEXT, share INTEGER, data_type INTEGER,"
                + " update_time INTEGER)" };

    public static synchronized SQLiteDatabase getUserDBInstance() {
        File dir = new File(ConstantModule.oneUserDb ? UsersUtil.getUsersRootDir() : UsersUtil.getCurUserRootDir());
        String path = new File(dir, "user.db").getAbsolutePath();
        // A user switch changes the path; for example, going from user A's folder to user B's
        // closes A's user.db and opens B's.
        if (db == null || !db.isOpen() || !path.equals(dbPath)) {
            // Closes the shared handle, so a caller still holding the old SQLiteDatabase from an
            // earlier call can no longer use it.
            close();
            // The folder must exist before openOrCreateDatabase can create the file in it.
            dir.mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
            // dbPath is set only after the schema has run, so a failure above leaves it out of
            // step and the next call tries again.
            dbPath = path;
        }
        return db;
    }

    public static synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
