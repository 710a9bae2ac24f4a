/*
 * Content provider over the SQLite file books.db. Each pattern's index in PATTERNS is its
 * UriMatcher code, so one table decides for every operation which name to read, which table to
 * write and which column the URI key binds to. For keyed URIs, key=? goes in front of the caller's
 * selection and the key value in front of its arguments. The schema runs from a raw resource only
 * when the file is first created, and onUpgrade does nothing at version 1.
 */
package com.elnoren.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.Res;
import com.elnoren.util.ConstantModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Scanner;

/**
 * The app's book database (authority ConstantModule.provider_package_name): books, the shelf,
 * categories and recently read books. Its tables are made from the schema raw/bookshelf_schema.
 * A URI ending in a key (book/<ssid>, bookpath/<URL-encoded path>, bookmd5/<md5>, shelf/book/<ssid>,
 * classify/<uuid>, recent/<ssid>) names the rows with that key.
 */
public class BooksProvider extends ContentProvider {

    /** Per URI pattern: the table read, the table written, the key column (null: no key). */
    private static final String[][] PATTERNS = {
            {"books", "books", "books", null},
            {"book/*", "books", "books", "_id"},
            {"bookpath/*", "books", "books", "bookPath"},
            {"bookmd5/*", "books", "books", "md5"},
            {"shelf/books", "shelf_books", "shelf", null},
            {"shelf/book/*", "shelf_books", "shelf", "_id"},
            {"shelf/simple/books", "shelf", "shelf", null},
            {"shelf/simple/book/*", "shelf", "shelf", "_id"},
            {"classify", "classify", "classify", null},
            {"classify/*", "classify", "classify", "uuid"},
            {"recent", "recent_books", "recent", null},
            {"recent/*", "recent_books", "recent", "_id"},
    };

    private UriMatcher matcher;
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int i = 0; i < PATTERNS.length; i++) {
            // The match code is the row index, which pattern() uses to get the row back; '*'
            // matches exactly one path segment.
            matcher.addURI(ConstantModule.provider_package_name, PATTERNS[i][0], i);
        }
        final Context context = getContext();
        // The helper opens lazily: the file and its tables are created at the first
        // getReadableDatabase or getWritableDatabase call, not here.
        helper = new SQLiteOpenHelper(context, "books.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                InputStream in = context.getResources().openRawResource(
                        Res.getResourceId(context, "raw", "bookshelf_schema"));
                try {
                    // The \A delimiter makes next() return the whole resource, and splitting on ;
                    // feeds execSQL one statement at a time, so the schema may use ; only between
                    // statements.
                    for (String sql : new Scanner(in, "UTF-8").useDelimiter("\\A").next().split(";")) {
                        // Skips the blank text after the last ; and between statements.
                        if (sql.trim().length() > 0) {
                            db.execSQL(sql);
                        }
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Version 1 is the only version given to the helper, so no upgrade step ever runs.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String[] pattern(Uri uri) {
        int match = matcher.match(uri);
        // UriMatcher gives NO_MATCH, -1, for a URI that fits no pattern.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return PATTERNS[match];
    }

    /** The selection narrowed to the URI's key, if it has one. */
    private String where(String[] pattern, String selection) {
        if (pattern[3] == null) {
            return selection;
        }
        String key = pattern[3] + "=?";
        // The caller's selection is wrapped so an OR in it stays under the key: book/5 with "a=1
        // OR b=2" becomes _id=? AND (a=1 OR b=2).
        return TextUtils.isEmpty(selection) ? key : key + " AND (" + selection + ")";
    }

    private String[] args(Uri uri, String[] pattern, String[] selectionArgs) {
        if (pattern[3] == null) {
            return selectionArgs;
        }
        String key;
        // URLDecoder also turns + into a space, matching how URLEncoder encodes spaces, which
        // Uri's own decoding would leave as +.
        if ("bookPath".equals(pattern[3])) {
            // The whole path is one URL-encoded segment (SqliteBookDao.existPath).
            String encoded = uri.getEncodedPath();
            try {
                // The key is the text after the last '/' of the raw path:
                // bookpath/%2Fbooks%2Fa.txt gives /books/a.txt.
                key = URLDecoder.decode(encoded.substring(encoded.lastIndexOf('/') + 1), "utf-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        } else {
            key = uri.getLastPathSegment();
        }
        // The key always goes in args[0], matching where(), which puts key=? first; the caller's
        // arguments follow in order.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = key;
        for (int i = 0; i < n; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] p = pattern(uri);
        // Reads use p[1], so joined names such as shelf_books serve only queries.
        return helper.getReadableDatabase().query(p[1], projection, where(p, selection),
                args(uri, p, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] p = pattern(uri);
        // Writes use p[2], so an insert through shelf/books lands in shelf.
        long row = helper.getWritableDatabase().insert(p[2], null, values);
        if (row < 0) {
            throw new IllegalArgumentException("Failed to insert into " + uri);
        }
        // The returned URI has the new row id as its last segment.
        return ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] p = pattern(uri);
        // A keyed URI updates only the rows with that key that also meet the caller's selection.
        return helper.getWritableDatabase().update(p[2], values, where(p, selection),
                args(uri, p, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] p = pattern(uri);
        // With no key and a null selection, every row of the table is deleted.
        return helper.getWritableDatabase().delete(p[2], where(p, selection),
                args(uri, p, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
