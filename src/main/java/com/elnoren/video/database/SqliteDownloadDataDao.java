/*
 * Keeps a table of how many bytes each unfinished video download has written, one row for each
 * videoId, so FileDownloader can go on from there. A single instance is shared, built from the
 * application context so that no activity is held. Rows are added or replaced by save and removed
 * by delete.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How many bytes of each unfinished download are saved, so that it goes on from there.
 */
public class SqliteDownloadDataDao extends SQLiteOpenHelper {
    private static SqliteDownloadDataDao instance;

    private SqliteDownloadDataDao(Context context) {
        super(context, "video_download.db", null, 1);
    }

    public static synchronized SqliteDownloadDataDao getInstance(Context context) {
        if (instance == null) {
            // The application context lives as long as the process, so the static instance does
            // not keep a finished activity alive.
            instance = new SqliteDownloadDataDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // videoId is the primary key, so each video has at most one count.
        db.execSQL("CREATE TABLE downloaddata (videoId TEXT PRIMARY KEY, downloaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Bytes saved of the video, 0 when none. */
    public int getDownloaded(String videoId) {
        Cursor c = getReadableDatabase().query("downloaddata", new String[] {"downloaded"}, "videoId=?",
                new String[] {videoId}, null, null, null);
        try {
            // No row gives 0, which FileDownloader reads as a download that starts from the
            // beginning.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void save(String videoId, int downloaded) {
        ContentValues values = new ContentValues();
        values.put("videoId", videoId);
        values.put("downloaded", downloaded);
        // CONFLICT_REPLACE makes this an upsert: save("v", 100) then save("v", 500) leaves a
        // single row holding 500.
        getWritableDatabase().insertWithOnConflict("downloaddata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String videoId) {
        getWritableDatabase().delete("downloaddata", "videoId=?", new String[] {videoId});
    }
}
