/*
 * Walks the book table once off the main thread. Each row with an empty md5 whose bookPath names
 * an existing file has the whole file hashed, and the hex digest is written back to that book's
 * URI. contentResolver is set only by injection, which must happen before execute.
 */
package com.elnoren.bookshelf.imports;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fills in the md5 of every book in the book database that has a file but no md5 yet.
 */
public class UpdateBookMD5Task extends AsyncTask<Void, Void, Void> {

    private static final String TAG = UpdateBookMD5Task.class.getSimpleName();

    @Inject
    private ContentResolver contentResolver;

    @Override
    protected Void doInBackground(Void... params) {
        Cursor cursor = contentResolver.query(ConstantModule.BooksProviderModel_ALL_BOOKS_URI,
                new String[] {"_id", "bookPath", "md5"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(cursor.getString(2)) && path != null && new File(path).isFile()) {
                    ContentValues values = new ContentValues();
                    values.put("md5", fileMd5(new File(path)));
                    contentResolver.update(Uri.withAppendedPath(
                            ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, cursor.getString(0)),
                            values, null, null);
                }
            }
        } catch (IOException e) {
            // An IOException from any file ends the whole pass, and rows after it keep an empty
            // md5 until another run.
            Log.e(TAG, "md5 update stopped", e);
        } finally {
            cursor.close();
        }
        return null;
    }

    private static String fileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard digest on Java platforms, so this branch is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1; a 20000-byte file feeds the digest 8192,
            // 8192 and then 3616 bytes.
            for (int n; (n = in.read(buffer)) > 0;) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // The & 0xff drops the sign so each byte prints as two lowercase hex digits, for
            // example 0x0a as "0a"; the 16-byte digest gives 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
