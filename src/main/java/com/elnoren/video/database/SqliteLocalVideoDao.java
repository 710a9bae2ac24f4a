/*
 * Stores one row for each video that is downloaded or queued: its file, its URL, the folder it is
 * saved to, its download status and its progress. insert writes a whole row from an
 * SSVideoLocalVideoBean. updateProgress and updateStatus change single columns as a download goes
 * on. updateDownloadingToPause turns every row left as downloading into paused, for when the
 * downloads have stopped. One instance is shared, built from the application context.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The videos downloaded or being downloaded, with their download status and progress.
 */
public class SqliteLocalVideoDao extends SQLiteOpenHelper {
    private static SqliteLocalVideoDao instance;

    private SqliteLocalVideoDao(Context context) {
        super(context, "video_local.db", null, 1);
    }

    public static synchronized SqliteLocalVideoDao getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteLocalVideoDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // videoId is the primary key, so a video appears once; progress and length are byte counts
        // kept in INTEGER columns.
        db.execSQL("CREATE TABLE localvideo (videoId TEXT PRIMARY KEY, fileName TEXT, seriesId TEXT, remoteFileUrl TEXT,"
                + " localPath TEXT, moduleId INTEGER, downloadStatus INTEGER, downloadProgress INTEGER, fileLength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the video, or replaces its row. */
    public void insert(SSVideoLocalVideoBean bean) {
        ContentValues values = new ContentValues();
        values.put("videoId", bean.getVideoId());
        values.put("fileName", bean.getFileName());
        values.put("seriesId", bean.getSeriesId());
        values.put("remoteFileUrl", bean.getRemoteFileUrl());
        values.put("localPath", bean.getLocalPath());
        values.put("moduleId", bean.getModuleId());
        values.put("downloadStatus", bean.getDownloadStatus());
        values.put("downloadProgress", bean.getDownloadProgress());
        values.put("fileLength", bean.getFileLength());
        // CONFLICT_REPLACE deletes the row with the same videoId and inserts this one, so a second
        // insert does not fail.
        getWritableDatabase().insertWithOnConflict("localvideo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateProgress(String videoId, int downloadProgress, int fileLength) {
        ContentValues values = new ContentValues();
        values.put("downloadProgress", downloadProgress);
        values.put("fileLength", fileLength);
        // Writes progress and length together, so the two always come from the same moment; an
        // unknown videoId updates no row and is not reported.
        getWritableDatabase().update("localvideo", values, "videoId=?", new String[] {videoId});
    }

    public void updateStatus(String videoId, int downloadStatus) {
        ContentValues values = new ContentValues();
        values.put("downloadStatus", downloadStatus);
        // Like updateProgress, a missing row is left alone, so insert must come first.
        getWritableDatabase().update("localvideo", values, "videoId=?", new String[] {videoId});
    }

    public void delete(String videoId) {
        getWritableDatabase().delete("localvideo", "videoId=?", new String[] {videoId});
    }

    /** Rows left downloading (the downloads have stopped) become paused. */
    public void updateDownloadingToPause() {
        ContentValues values = new ContentValues();
        // Status values are the constants of SSVideoLocalVideoBean; only rows matching the
        // downloading value are changed, and finished or failed rows stay as they are.
        values.put("downloadStatus", SSVideoLocalVideoBean.DOWNLOAD_STATUS_PAUSED);
        // whereArgs are text, but the column's INTEGER type makes SQLite compare the argument as a
        // number, so the row matches.
        getWritableDatabase().update("localvideo", values, "downloadStatus=?",
                new String[] {String.valueOf(SSVideoLocalVideoBean.DOWNLOAD_STATUS_DOWNLOADING)});
    }
}
