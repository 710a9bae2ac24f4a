/*
 * Runs one folder listing off the main thread. The filtered entries are sorted, wrapped and
 * checked against bookDao, then published one at a time to the listener through ImportFileTask.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists a folder's subfolders and book files in order, each as an ImportFileInfo marked imported
 * when a book of that path is on record, and hands them to the listener one by one.
 */
public class ListFilesTask extends ImportFileTask<String> {

	private Comparator<File> comparator;
	private BookFilter filter;

	public void setComparator(Comparator<File> comparator) {
		this.comparator = comparator;
	}

	public void setFilter(BookFilter filter) {
		this.filter = filter;
	}

	@Override
	protected Void doInBackground(String... params) {
		File[] files = new File(params[0]).listFiles(filter);
		// listFiles returns null when the path is not a readable folder; then nothing is
		// published, and the listener gets only the start and end calls.
		if (files != null) {
			Arrays.sort(files, comparator);
			for (File file : files) {
				if (isCancelled()) {
					break;
				}
				ImportFileInfo info = new ImportFileInfo(file);
				// A folder is never marked imported; only a file's path is looked up.
				info.setImported(file.isFile() && bookDao.existPath(file.getAbsolutePath()));
				publishProgress(info);
			}
		}
		return null;
	}
}
