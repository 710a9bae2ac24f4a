/*
 * Binds each shelf book to a BookView: getView reuses or inflates a cell, hands it the shared
 * event adapter, DAO and cover cache, then fills in the cover, reading progress and edit state.
 * Covers come from CoverBitmapCache and are decoded from the cover file only on a miss. setBooks
 * and setEditMode replace state and call notifyDataSetChanged, so every cell redraws.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.CoverBitmapCache;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.util.UtilBookFileCover;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The shelf grid's cells: one BookView per book, listening to its download while it is not
 * finished.
 */
public class BookAdapter extends BaseAdapter {

	@Inject
	protected Context context;
	@Inject
	protected BookOperation.BookViewEventAdapter eventAdapter;
	@Inject
	protected IBookDao bookDao;
	@Inject
	protected CoverBitmapCache coverCache;

	/**
	 * Replaced whole by setBooks, not copied; BookShelf.onDragStop reorders the list returned by
	 * getBooks in place.
	 */
	protected List<Book> books = new ArrayList<Book>();
	private boolean editMode;

	public void setBooks(List<Book> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	public List<Book> getBooks() {
		return books;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell still listens to the download of the book it showed before, so it is
		// taken off that listener and loses its progress view before it gets the new book.
		BookView view = (BookView) convertView;
		if (view == null) {
			view = (BookView) LayoutInflater.from(context).inflate(Res.getLayoutId(context, "book_item"), parent, false);
			view.setOnClickListener(view);
			view.setOnLongClickListener(view);
		} else if (view.getBook() != null) {
			DownloadManager.removeListener(view.getBook().ssid, view);
			view.removeProcessView();
		}
		Book book = books.get(position);
		view.clearOldInfo();
		view.setBook(book);
		view.setEventAdapter(eventAdapter);
		view.setBookDao(bookDao);
		view.setCoverCacheContainer(coverCache);
		view.changeOutInfo(book, cover(book), null);
		view.changeReadingProgress(book);
		view.setInEditMode(editMode);
		view.setBookCoverState();
		// Finished books, the add cell included, get no download listener; the others are followed
		// until the cell is recycled.
		if (book.completed != Book.BOOK_FINISHED) {
			DownloadManager.addListener(book.ssid, view);
		}
		return view;
	}

	/**
	 * Cache first; the decoded file is cached only if decoding succeeds, so a missing or
	 * unreadable file gives null and is tried again next time.
	 */
	private Bitmap cover(Book book) {
		Bitmap bitmap = (Bitmap) coverCache.get(book.ssid);
		File file = UtilBookFileCover.getCoverFile(book);
		if (bitmap == null && file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				coverCache.put(book.ssid, bitmap);
			}
		}
		return bitmap;
	}
}
