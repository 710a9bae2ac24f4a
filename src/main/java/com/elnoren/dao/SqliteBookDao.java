/*
 * Stores and looks up Book records through a content provider rather than direct SQL: each method
 * builds a URI from the ConstantModule base URIs, usually by appending a book id, md5 or encoded
 * path, and calls the ContentResolver. Reads turn cursor rows into Book objects with one of two
 * row mappers, a short one and a full one. Writes check existence first, then insert or update
 * from ContentValues built from the book's fields. The resolver is injected by Guice, but the
 * Context overloads fill it in from the context when it is still null.
 */
package com.elnoren.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@Singleton
public class SqliteBookDao extends SqliteSupport implements IBookDao {

	/**
	 * Reads only id, title, author, type, path and md5; the other Book fields keep their defaults.
	 * Used by getBook and getByMd5.
	 */
	public final static RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new DefaultRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = new Book();

			book.ssid = getString(cursor, "_id");
			book.title = getString(cursor, "title");
			book.author = getString(cursor, "author");
			book.author = getString(cursor, "author");
			book.bookType = getInt(cursor, "bookType");
			book.bookPath = getString(cursor, "bookPath");
			book.md5 = getString(cursor, "md5");
			return book;
		}
	};

	/**
	 * Reads every column this class writes, including bookSource into book_source and cover.
	 */
	public final static RowMapper<Book> BOOK_INFO_MAPPER = new DefaultRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = new Book();

			book.ssid = getString(cursor, "_id");
			book.title = getString(cursor, "title");
			book.author = getString(cursor, "author");
			book.publisher = getString(cursor, "publisher");
			book.publishdate = getString(cursor, "publishdate");
			book.subject = getString(cursor, "subject");
			book.pageNum = getInt(cursor, "pageNum");
			book.startPage = getInt(cursor, "startPage");
			book.bookType = getInt(cursor, "bookType");
			book.bookPath = getString(cursor, "bookPath");
			book.book_source = getInt(cursor, "bookSource");
			book.cover = getString(cursor, "cover");
			book.md5 = getString(cursor, "md5");

			return book;
		}
	};

	@Inject
	protected ContentResolver contentResolver;

	/**
	 * Closes the cursor itself in finally; true when the by-id query returns at least one row.
	 */
	public boolean isExist(String ssid) {
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, ssid);

		final Cursor cursor = contentResolver.query(uri, null, null, null, null);

		try {
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean insertIfNotExist(Book book) {
		boolean result = false;

		// The existence check and the insert are separate provider calls; false comes back when
		// the book is already present or the insert throws IllegalArgumentException.
		if (!isExist(book.ssid)) {
			ContentValues values = new ContentValues();
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage", book.startPage);
			values.put("bookType", book.bookType);
			values.put("bookPath", book.bookPath);
			values.put("bookSource", book.book_source);
			// When cover is null its key is omitted, so the insert does not write that column.
			if (book.cover != null) {
				values.put("cover", book.cover);
			}
			values.put("md5", book.md5);

			try {
				contentResolver.insert(
						ConstantModule.BooksProviderModel_ALL_BOOKS_URI,
						values);
				result = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public Book get(String ssid, RowMapper<Book> mapper) {
		// String.valueOf turns a null ssid into the text null; the cursor goes to the inherited
		// get helper with the chosen mapper.
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_ID_URI,
				String.valueOf(ssid));
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		return get(cursor, mapper);
	}

	@Override
	public Book getBook(String ssid) {
		return get(ssid, BOOK_SIMPLE_INFO_MAPPER);
	}

	@Override
	public boolean exist(String ssid) {
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_ID_URI,
				String.valueOf(ssid));
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		return exist(cursor);
	}

	@Override
	public boolean deleteAllBooks() {
		// Returns false when the table was already empty, since nothing was deleted.
		int count = contentResolver.delete(ConstantModule.BooksProviderModel_ALL_BOOKS_URI,
				null, null);
		return count > 0;
	}

	@Override
	public boolean delete(String ssid) {
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_ID_URI,
				String.valueOf(ssid));
		// True only when at least one row matched the id.
		int count = contentResolver.delete(uri, null, null);
		return count > 0;
	}

	@Override
	public boolean update(Book book) {
		boolean result = false;
		// Unknown ids return false without calling the provider; otherwise the result is true
		// whenever update does not throw, since its row count is not checked.
		if (isExist(book.ssid)) {
			ContentValues values = new ContentValues();
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage", book.startPage);
			values.put("bookType", book.bookType);
			values.put("bookPath", book.bookPath);
			values.put("bookSource", book.book_source);
			// Omitting a null cover keeps the stored cover rather than clearing it.
			if (book.cover != null) {
				values.put("cover", book.cover);
			}
			values.put("md5", book.md5);

			try {
				Uri uri = Uri.withAppendedPath(
						ConstantModule.BooksProviderModel_BOOK_BY_ID_URI,
						String.valueOf(book.ssid));

				contentResolver.update(uri, values, null, null);
				result = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public boolean insertIfNotExist(Book book, Context context) {
		boolean result = false;

		// Uses the context-aware check, which installs the context's resolver when none was
		// injected.
		if (!isExist(book.ssid, context)) {
			ContentValues values = new ContentValues();
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage", book.startPage);
			values.put("bookType", book.bookType);
			values.put("bookPath", book.bookPath);
			values.put("bookSource", book.book_source);
			if (book.cover != null) {
				values.put("cover", book.cover);
			}
			values.put("md5", book.md5);

			try {
				if (contentResolver == null) {
					this.contentResolver = context.getContentResolver();
				}
				contentResolver.insert(
						ConstantModule.BooksProviderModel_ALL_BOOKS_URI,
						values);
				result = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public boolean isExist(String ssid, Context context) {
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_ID_URI,
				String.valueOf(ssid));
		// The resolver stored here stays on this singleton and serves all later calls.
		if (contentResolver == null) {
			this.contentResolver = context.getContentResolver();
		}

		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		return exist(cursor);
	}

	@Override
	public boolean existPath(String path) {
		try {
			// The path is URL-encoded because withAppendedPath treats the text as already encoded;
			// encoding turns slashes into %2F so the whole path stays one segment, e.g. /sdcard/a
			// b.epub becomes %2Fsdcard%2Fa+b.epub. If UTF-8 were unsupported the raw path would be
			// used.
			path = URLEncoder.encode(path, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI,
				path);
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		return exist(cursor);
	}

	@Override
	public boolean existMd5(String md5) {
		// Unlike the path lookup, the md5 is appended without encoding.
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI,
				md5);
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		return exist(cursor);
	}

	@Override
	public List<Book> getByMd5(String md5) {
		Uri uri = Uri.withAppendedPath(
				ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI,
				md5);
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		// Returns every book sharing this md5, mapped with the short mapper.
		return query(cursor, BOOK_SIMPLE_INFO_MAPPER);
	}

	@Override
	public boolean updateMd5(String ssid, String md5) {
		boolean result = false;
		// Writes only the md5 column; like update, returns true once the call does not throw, and
		// false for unknown ids.
		if (isExist(ssid)) {
			ContentValues values = new ContentValues();
			values.put("md5", md5);

			try {
				Uri uri = Uri.withAppendedPath(
						ConstantModule.BooksProviderModel_BOOK_BY_ID_URI,
						ssid);

				contentResolver.update(uri, values, null, null);
				result = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
