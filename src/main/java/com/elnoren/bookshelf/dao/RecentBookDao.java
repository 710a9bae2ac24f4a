/*
 * Keeps the reading position of recently opened books in the provider's recent table, keyed by the
 * book's ssid. insertOrUpdate writes the position and stamps updateTime, updatePageNum records the
 * page count on its own, and getRecentBooks reads rows back newest first through
 * RECENT_BOOK_MAPPER. All access goes through contentResolver, so the provider decides which
 * columns each row carries.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * The recently read books through the book provider (recent, recent/<ssid>).
 */
@Singleton
public class RecentBookDao extends SqliteSupport implements IRecentBookDao {

	/**
	 * Reads one cursor row into a Book, taking ssid from the _id column; each column is looked up
	 * by name, so the projection's order does not matter.
	 */
	public final static RowMapper<Book> RECENT_BOOK_MAPPER = new DefaultRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(cursor, "_id");
			book.pageType = getInt(cursor, "pageType");
			book.pageNo = getInt(cursor, "pageNo");
			book.startPage = getInt(cursor, "startPage");
			book.fromType = getInt(cursor, "fromType");
			book.extInfo = getString(cursor, "extInfo");
			book.pageNum = getInt(cursor, "pageNum");
			book.updateTime = getLong(cursor, "updateTime");
			book.title = getString(cursor, "title");
			book.author = getString(cursor, "author");
			book.bookType = getInt(cursor, "bookType");
			book.bookPath = getString(cursor, "bookPath");
			book.cover = getString(cursor, "cover");
			return book;
		}
	};

	@Inject
	protected ContentResolver contentResolver;

	private Uri all() {
		return Uri.parse("content://" + ConstantModule.provider_package_name + "/recent");
	}

	private Uri byId(String ssid) {
		// String.valueOf turns a null ssid into the path segment "null" rather than failing.
		return Uri.withAppendedPath(all(), String.valueOf(ssid));
	}

	@Override
	public boolean insertOrUpdate(Book book) {
		ContentValues values = new ContentValues();
		values.put("pageType", book.pageType);
		values.put("pageNo", book.pageNo);
		values.put("startPage", book.startPage);
		values.put("fromType", book.fromType);
		values.put("extInfo", book.extInfo);
		values.put("updateTime", System.currentTimeMillis());
		// Tries to update an existing row first, and adds _id and inserts only when no row
		// matched. A book that is read again therefore keeps one row and moves to the top by its
		// new updateTime.
		if (contentResolver.update(byId(book.ssid), values, null, null) > 0) {
			return true;
		}
		values.put("_id", book.ssid);
		contentResolver.insert(all(), values);
		return true;
	}

	@Override
	public boolean updatePageNum(String ssid, int pageNum) {
		ContentValues values = new ContentValues();
		values.put("pageNum", pageNum);
		// updateTime is left alone here, so a page-count change keeps the book's place in the
		// recent list.
		return contentResolver.update(byId(ssid), values, null, null) > 0;
	}

	@Override
	public List<Book> getRecentBooks(int max) {
		List<Book> books = query(contentResolver.query(all(), null, null, null, "updateTime DESC"),
				RECENT_BOOK_MAPPER);
		// Every row is read and mapped before trimming; with max 5 over 8 rows the result is a
		// view of the 5 newest.
		return books.size() > max ? books.subList(0, max) : books;
	}

	@Override
	public boolean delete(String ssid) {
		return contentResolver.delete(byId(ssid), null, null) > 0;
	}
}
