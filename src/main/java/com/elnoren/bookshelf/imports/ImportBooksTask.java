/*
 * Runs the import off the main thread over a copy of the chosen files. Each path is checked
 * against bookDao, and new ones are added through shelfDao. Each file is published as soon as it
 * is handled, so the listener sees results one at a time, and cancelling stops before the next
 * file.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;

import com.elnoren.document.Book;
import com.gartetor.util.Md5Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Puts the selected book files on the shelf and hands each file back marked imported, or not
 * when it could not be added. A file whose path is on record already stays as it is (imported).
 * A book's ssid is the MD5 of the device's uniqueId and the file's path; its md5 is filled in later
 * by UpdateBookMD5Task.
 */
public class ImportBooksTask extends ImportFileTask<Void> {

	private List<ImportFileInfo> files;
	private String uniqueId;

	public ImportBooksTask(Context context) {
	}

	public void setSelectedFile(Collection<ImportFileInfo> files) {
		// Copying means later changes to the adapter's live selection set cannot disturb the loop.
		this.files = new ArrayList<ImportFileInfo>(files);
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (ImportFileInfo file : files) {
			if (isCancelled()) {
				break;
			}
			String path = file.getAbsolutePath();
			if (!bookDao.existPath(path)) {
				String name = file.getName();
				// Hashing uniqueId with the path gives the same ssid for the same file on the same
				// device, so a repeat insert finds the existing record.
				Book book = new Book(Md5Util.strToMd5_32(uniqueId + path), name);
				book.bookType = Book.getExpandedNameIdx(name.substring(name.lastIndexOf('.')));
				book.bookPath = path;
				book.book_source = Book.Book_Source_Import;
				book.completed = Book.BOOK_FINISHED;
				// The && skips the insert for a folder, which stays not imported; a file is marked
				// imported only when insertIfNotExist returns true.
				file.setImported(file.isFile() && shelfDao.insertIfNotExist(book));
			} else {
				file.setImported(true);
			}
			publishProgress(file);
		}
		return null;
	}
}
