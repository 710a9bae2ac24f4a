/*
 * Downloads URLs into a disk cache and keeps per-file validators in a SQLite table so that repeat
 * requests can be conditional. getFile looks up the row keyed by the MD5 hash of the URL, adds
 * If-Modified-Since and If-None-Match headers from it, and passes the request to the injected
 * async client with a CallbackTarget. The shared HttpCallback then either stores a 200 body under
 * the hashed name and inserts or updates the row, or reports the existing file on 304.
 * SqliteTemplate's query, update, insert and exist reach the database through createSQLiteDatabase
 * and the inner open helper.
 */
package com.elnoren.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteTemplate;
import com.elnoren.core.security.MessageEncrypt;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

@Singleton
public class RESTFileCacheImpl extends SqliteTemplate implements RESTFileCache,
		RowMapper<RESTFileCache.RESTFile> {

	
	/**
	 * SimpleDateFormat is not thread-safe, so toGMT and the Last-Modified parse both synchronize
	 * on this shared instance.
	 */
	static final DateFormat dateFormat = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.UK);

	@Inject
	private HttpAsyncClient asyncClient;

	private RESTFileSqliteHelper sqliteHelper;

	private HttpCallback httpCallback;

	private File cacheDir;

	/**
	 * Opens the RESTFile database helper and a RESTFile subdirectory under the injected directory;
	 * if that path exists as a plain file, construction fails with IllegalAccessError.
	 */
	@Inject
	public RESTFileCacheImpl(Context context, @HOME File cacheDir) {
		sqliteHelper = new RESTFileSqliteHelper(context, "RESTFile", null, 1);
		httpCallback = new HttpCallback();
		this.cacheDir = new File(cacheDir, "RESTFile");
		if (!this.cacheDir.exists()) {
			this.cacheDir.mkdirs();
		} else if (!this.cacheDir.isDirectory()) {
			throw new IllegalAccessError(cacheDir + " exist and not a dir");
		}
	}

	@Override
	public HttpUriRequest getFile(String url, Object attachment,
			RESTFileCallback callback) {

		CallbackTarget target = new CallbackTarget();
		target.attachment = attachment;
		target.restFileCallback = callback;

		return getFile(url, false, target);
	}

	/**
	 * The row lookup uses filehash(url), the same name getCacheFile later derives from the request
	 * URI, so a cache file and its row share one key.
	 */
	HttpUriRequest getFile(String url, boolean breakMode, CallbackTarget target) {
		String filename = filehash(url);
		List<RESTFile> result = query(
				"select filehash,lastmodified,etag,filesize,dlsize from RESTFile where filehash =?",
				filename, this);
		HttpUriRequest request = null;
		request = new HttpGet(url);
		// With a cached row, a lastmodified of 0 skips If-Modified-Since and a null etag skips
		// If-None-Match. With no row the GET is unconditional and target.restFile stays null,
		// which later selects an insert.
		if (result.size() > 0) {
			target.restFile = result.get(0);
			if (target.restFile.lastmodified != 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(target.restFile.lastmodified));
				request.addHeader("If-Modified-Since", toGMT(calendar));
			}
			if (target.restFile.etag != null) {
				request.addHeader("If-None-Match", target.restFile.etag);
			}
		}
		// The request is returned so the caller can abort it; HttpCallback checks isAborted and
		// then drops the response.
		asyncClient.execute(request, target, httpCallback);
		return request;
	}

	private File getCacheFile(URI uri) {
		File file = new File(cacheDir, filehash(uri.toString()));
		return file;
	}

	@Override
	protected SQLiteDatabase createSQLiteDatabase(boolean isReadOnly) {
		return isReadOnly ? sqliteHelper.getReadableDatabase() : sqliteHelper
				.getWritableDatabase();
	}

	String toGMT(Calendar d) {
		synchronized (dateFormat) {
			return dateFormat.format(d.getTime());
		}
	}

	/**
	 * Equal URLs always give equal hashes, and that hash serves as both table key and cache file
	 * name.
	 */
	protected String filehash(String str) {
		return MessageEncrypt.getInstance("MD5").encode(str);
	}

	private class CallbackTarget {
		RESTFile restFile;
		RESTFileCallback restFileCallback;
		Object attachment;
	}

	class HttpCallback implements HttpAsyncClient.CompletedCallback {

		@Override
		public void callback(HttpUriRequest request, HttpResponse response,
				Object attachment, IOException e) throws IOException {
			// An aborted request ends here with no callback to the caller.
			if (request.isAborted())
				return;
			CallbackTarget target = (CallbackTarget) attachment;
			URI uri = request.getURI();
			if (e != null) {
				target.restFileCallback.onIOException(e, target.attachment);
			} else {
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// A 200 body is copied to a temp file and renamed into the cache only after the
				// copy completes, so a failed or aborted copy leaves the cached file in place.
				if (statusCode == 200) {
					File tmp = File.createTempFile(filehash(uri.toString()),
							null);
					DataOutputStream output = new DataOutputStream(
							new FileOutputStream(tmp));
					InputStream input = response.getEntity().getContent();
					try {
						IOException exception = null;
						try {
							IOUtils.copy(input, output);
						} catch (IOException ee) {
							exception = ee;
						}
						// Checked again because an abort can land during the copy; the finally
						// block still closes both streams.
						if (request.isAborted())
							return;
						if (exception != null) {
							target.restFileCallback.onIOException(exception,
									target.attachment);
							return;
						}
						File dest = getCacheFile(uri);
						if (!tmp.renameTo(dest)) {
							tmp.delete();
							target.restFileCallback.onIOException(new IOException(
									"can't move " + tmp + " to " + dest),
									target.attachment);
							return;
						}
						// onFinish runs before the row is written; dlsize takes the renamed file's
						// length.
						final long filesize = dest.length();
						target.restFileCallback.onFinish(dest, uri,
								target.attachment);

						RESTFile rest;
						// replace is true when getFile found a row; otherwise a new RESTFile keyed
						// by the URI hash is built.
						boolean replace = true;
						if (target.restFile == null) {
							replace = false;
							rest = new RESTFile();
							target.restFile = rest;
							rest.filehash = filehash(uri.toString());
						} else {
							rest = target.restFile;
						}
						Header lastModified = response
								.getFirstHeader("Last-Modified");
						// A Last-Modified value that fails to parse keeps the previous
						// lastmodified and is only printed.
						if (lastModified != null) {
							try {
								synchronized (dateFormat) {
									rest.lastmodified = dateFormat.parse(
											lastModified.getValue()).getTime();
								}
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
						}
						Header etag = response.getFirstHeader("ETag");
						if (etag != null) {
							rest.etag = etag.getValue();
						}
						// filesize and filehash are put only for an insert, so an update rewrites
						// the validators and dlsize but keeps the first stored filesize.
						ContentValues values = new ContentValues();
						values.put("lastmodified", rest.lastmodified);
						values.put("etag", rest.etag);
						values.put("dlsize", filesize);
						if (!replace) {
							values.put("filesize", filesize);
							values.put("filehash", rest.filehash);
						}
						if (replace) {
							update("RESTFile", values, "filehash=?",
									rest.filehash);
						} else {
							// Two downloads of the same new URL can both reach this point; the
							// lock plus the exist check keeps the second from inserting a
							// duplicate primary key.
							synchronized (RESTFileCacheImpl.this) {
								if (!exist(
										"select filehash,lastmodified,etag,filesize,dlsize from RESTFile where filehash =?",
										rest.filehash)) {
									insert("RESTFile", "filehash", values);
								}
							}
						}
					} finally {
						IOUtils.closeQuietly(input);
						IOUtils.closeQuietly(output);
					}
				} else if (statusCode == 304) {
					target.restFileCallback.onFinish(getCacheFile(uri), uri,
							target.attachment);
				} else
					throw new UnsupportStatusCodeException(statusCode);
			}
		}

	}

	/**
	 * Column indexes follow the select in getFile: filehash, lastmodified, etag, filesize, dlsize.
	 */
	@Override
	public RESTFile mapRow(Cursor c) throws SQLiteException {
		RESTFile restFile = new RESTFile();
		restFile.filehash = c.getString(0);
		restFile.lastmodified = c.getLong(1);
		restFile.etag = c.getString(2);
		restFile.filesize = c.getLong(3);
		restFile.dlsize = c.getLong(4);
		return restFile;
	}

	public static class UnsupportStatusCodeException extends IOException {
		private static final long serialVersionUID = -4547904469616010473L;

		public UnsupportStatusCodeException(int statusCode) {
			super("(" + statusCode + ") can't support StatusCode");
		}
	}

	class RESTFileSqliteHelper extends SQLiteOpenHelper {

		public RESTFileSqliteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// lastmodified is NOT NULL, which the insert meets because it always puts that column;
			// filesize and dlsize default to 0.
			db
					.execSQL("CREATE  TABLE  IF NOT EXISTS \"RESTFile\" (\"filehash\" TEXT PRIMARY KEY  NOT NULL ,\"lastmodified\" INTEGER NOT NULL ,\"etag\" TEXT ,\"filesize\" INTEGER NOT NULL DEFAULT 0 ,\"dlsize\" INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
