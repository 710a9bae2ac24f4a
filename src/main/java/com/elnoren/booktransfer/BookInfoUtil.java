/*
 * Turns the sender's JSON into a Book whose path points into homeFolder/received, and adds that
 * book to the shelf through shelfDao.
 */
package com.elnoren.booktransfer;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.google.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A book received from another phone: its description as sent (JSON: ssid, title, author,
 * bookType), where its file goes (homeFolder/received), and its place on the shelf.
 */
public class BookInfoUtil {

	@Inject
	private IShelfDao shelfDao;

	public Book parse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// ssid and title are required, and getString throws JSONException when either is missing;
		// author falls back to an empty string and bookType to Book_Type_Pdz.
		Book book = new Book(o.getString("ssid"), o.getString("title"));
		book.author = o.optString("author");
		book.bookType = o.optInt("bookType", Book.Book_Type_Pdz);
		// Only the last segment of ssid names the file, so an ssid "x/y" is saved as received/y
		// followed by the book's extension.
		book.bookPath = new File(new File(ConstantModule.homeFolder, "received"), new File(book.ssid).getName() + book.getBookExt())
				.getAbsolutePath();
		book.completed = Book.BOOK_FINISHED;
		return book;
	}

	public boolean addToShelf(Book book) {
		return shelfDao.insertIfNotExist(book);
	}
}
