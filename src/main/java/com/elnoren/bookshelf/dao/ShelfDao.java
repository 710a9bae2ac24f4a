/*
 * Manages which books sit on the shelf, with their category, order and completed flag, through the
 * provider's shelf URIs. A shelf row holds only the shelf fields. insertIfNotExist first makes
 * sure the book record exists through bookDao, and reads map the joined rows with
 * SHELF_BOOK_MAPPER. The single-field updates share one private update that also stamps
 * updateTime.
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
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * The shelf through the book provider: shelf/books joins each shelf row with its book record,
 * shelf/simple/books is the shelf rows alone.
 */
@Singleton
public class ShelfDao extends SqliteSupport implements IShelfDao {

	/**
	 * Maps a joined row, with shelf fields such as classify and orderBy beside the book's title,
	 * path, cover and page fields, and ssid from _id.
	 */
	public final static RowMapper<Book> SHELF_BOOK_MAPPER = new DefaultRowMapper<Book>() {
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = getString(cursor, "_id");
			book.classify = getString(cursor, "classify");
			book.orderBy = getInt(cursor, "orderBy");
			book.completed = getInt(cursor, "completed");
			book.pdzUrl = getString(cursor, "pdzUrl");
			book.insertTime = getLong(cursor, "insertTime");
			book.updateTime = getLong(cursor, "updateTime");
			book.title = getString(cursor, "title");
			book.author = getString(cursor, "author");
			book.bookType = getInt(cursor, "bookType");
			book.bookPath = getString(cursor, "bookPath");
			book.cover = getString(cursor, "cover");
			book.startPage = getInt(cursor, "startPage");
			book.pageNum = getInt(cursor, "pageNum");
			return book;
		}
	};

	@Inject
	protected ContentResolver contentResolver;
	@Inject
	private IBookDao bookDao;

	private Uri byId(String ssid) {
		return Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
	}

	@Override
	public boolean isExist(String ssid) {
		return exist(contentResolver.query(byId(ssid), null, null, null, null));
	}

	@Override
	public boolean insertIfNotExist(Book book) {
		// The book record is ensured before the shelf check, so it is written even when the book
		// is already on the shelf and false is returned.
		bookDao.insertIfNotExist(book);
		if (isExist(book.ssid)) {
			return false;
		}
		// insertTime and updateTime share one timestamp, so a new row starts with both equal.
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("_id", book.ssid);
		values.put("classify", book.classify);
		values.put("orderBy", book.orderBy);
		values.put("completed", book.completed);
		values.put("pdzUrl", book.pdzUrl);
		values.put("insertTime", now);
		values.put("updateTime", now);
		contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values);
		return true;
	}

	@Override
	public List<Book> getBooks(String classify) {
		// A null classify lists every shelf row; otherwise only rows of that category are listed.
		// Rows sort by orderBy ascending, then newest insert first: orderBy 0 comes before 1, and
		// among rows with orderBy 0 the one with the later insertTime leads.
		Cursor cursor = classify == null
				? contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null, null, null, "orderBy, insertTime DESC")
				: contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null, "classify=?",
						new String[] {classify}, "orderBy, insertTime DESC");
		return query(cursor, SHELF_BOOK_MAPPER);
	}

	@Override
	public Book getBook(String ssid) {
		return get(contentResolver.query(Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI,
				String.valueOf(ssid)), null, null, null, null), SHELF_BOOK_MAPPER);
	}

	@Override
	public boolean delete(String ssid) {
		return contentResolver.delete(byId(ssid), null, null) > 0;
	}

	private boolean update(String ssid, String column, Object value) {
		ContentValues values = new ContentValues();
		// Every value is stored as its string form, so the int 3 goes in as "3", and a null clears
		// the column; updateTime is bumped in the same update.
		values.put(column, value == null ? null : String.valueOf(value));
		values.put("updateTime", System.currentTimeMillis());
		return contentResolver.update(byId(ssid), values, null, null) > 0;
	}

	@Override
	public boolean updateCompleted(String ssid, int completed) {
		return update(ssid, "completed", completed);
	}

	@Override
	public boolean updateOrder(String ssid, int orderBy) {
		return update(ssid, "orderBy", orderBy);
	}

	@Override
	public boolean updateClassify(String ssid, String classify) {
		return update(ssid, "classify", classify);
	}

	@Override
	public boolean changeClassify(String classifyUuid, String newClassify) {
		ContentValues values = new ContentValues();
		values.put("classify", newClassify);
		// Moves every book of the old category to the new one in a single update. Unlike the
		// per-book updates, it leaves updateTime as it was, and it returns false when no book had
		// that category.
		return contentResolver.update(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values, "classify=?",
				new String[] {classifyUuid}) > 0;
	}
}
