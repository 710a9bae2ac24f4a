/*
 * Keeps where playback of each video series stands: one row for each seriesId, holding the
 * episode, the position in milliseconds and the video type. fetchBySeriesId reads a row back into
 * an SSVideoPlayListBean. insert and updataCurrentPlay both replace the series' row, so a saved
 * position can be written as often as needed. One instance is shared, built from the application
 * context.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * Where playback of each series stands: the episode (nCurrentPlay) and the position in it
 * (nCurrentPlayTime, ms), one row a series.
 */
public class SqlitePlayListDao extends SQLiteOpenHelper {
    private static SqlitePlayListDao instance;

    private SqlitePlayListDao(Context context) {
        super(context, "video_play.db", null, 1);
    }

    public static synchronized SqlitePlayListDao getInstance(Context context) {
        if (instance == null) {
            instance = new SqlitePlayListDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // seriesId is the primary key, so each series keeps only its latest position.
        db.execSQL("CREATE TABLE playlist (seriesId TEXT PRIMARY KEY, currentPlay INTEGER, currentPlayTime INTEGER, videoType INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The series' row, or null. */
    public SSVideoPlayListBean fetchBySeriesId(String seriesId) throws SQLException {
        // Starts as null so the finally can tell whether query threw before a cursor existed.
        Cursor c = null;
        try {
            c = getReadableDatabase().query("playlist", new String[] {"currentPlay", "currentPlayTime", "videoType"},
                    "seriesId=?", new String[] {seriesId}, null, null, null);
            if (!c.moveToFirst()) {
                return null;
            }
            // Only the series id and the three stored columns are filled; names, URLs and other
            // fields stay null.
            SSVideoPlayListBean bean = new SSVideoPlayListBean();
            bean.setStrSeriesId(seriesId);
            bean.setnCurrentPlay(c.getInt(0));
            bean.setnCurrentPlayTime(c.getInt(1));
            bean.setnVideoType(c.getInt(2));
            return bean;
        } catch (android.database.SQLException e) {
            // Android's unchecked SQLException is wrapped in the checked java.sql.SQLException, so
            // callers have to handle a failed read.
            throw new SQLException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Records the bean's episode and position as where its series stands. */
    public void insert(SSVideoPlayListBean bean) {
        // The bean's series id, episode, position and type are all that is kept.
        updataCurrentPlay(bean.getStrSeriesId(), bean.getnCurrentPlay(), bean.getnCurrentPlayTime(), bean.getnVideoType());
    }

    public void updataCurrentPlay(String seriesId, int currentPlay, int currentPlayTime, int videoType) {
        ContentValues values = new ContentValues();
        values.put("seriesId", seriesId);
        values.put("currentPlay", currentPlay);
        values.put("currentPlayTime", currentPlayTime);
        values.put("videoType", videoType);
        // CONFLICT_REPLACE makes this an upsert: saving series "s" at episode 3, 42000 ms and then
        // at episode 4, 0 ms leaves one row holding 4 and 0.
        getWritableDatabase().insertWithOnConflict("playlist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
