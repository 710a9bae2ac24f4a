/*
 * Declares the two-way contract between the shelf screen and its BookView cells: cells call the
 * adapter's abstract methods on user actions, and the screen walks windowListeners to tell
 * registered cells of pause, resume and finished covers.
 */
package com.elnoren.bookshelf;

import com.elnoren.document.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * What a shelf cell (BookView) reports to its screen, and what the screen tells its cells.
 */
public class BookOperation {

	/** The screen's window state and the cell's cover, told to each shown cell. */
	public interface WindowListener {
		void onWindowHidden();

		void onWindowShow();

		void onCoverFinished();
	}

	/** The shelf screen's answer to its cells' clicks; it keeps the cells shown as window listeners. */
	public static abstract class BookViewEventAdapter {

		protected final List<WindowListener> windowListeners = new ArrayList<WindowListener>();

		public void addWindowListener(WindowListener listener) {
			// A listener already in the list is not added twice, so each cell gets each window
			// event once.
			if (!windowListeners.contains(listener)) {
				windowListeners.add(listener);
			}
		}

		public void removeWindowListener(WindowListener listener) {
			windowListeners.remove(listener);
		}

		public abstract void onNoCover(Book book);

		public abstract void onAddBook();

		public abstract void onReadBook(String ssid, BookView bookView);

		public abstract void onReusmeDL(String ssid, BookView bookView);

		public abstract void onCancelDL(String ssid, BookView bookView);

		public abstract void onEditBook();

		public abstract void onSelectBook(Book book, boolean selected);
	}
}
