package com.elnoren.bookshelf.imports;

import android.os.AsyncTask;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.gartetor.task.AsyncTaskListener;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists a folder's subfolders and book files in order, each as an ImportFileInfo marked imported
 * when a book of that path is on record, and hands them to the listener one by one.
 */
public class ListFilesTask extends AsyncTask<String, ImportFileInfo, Void> {

	private AsyncTaskListener listener;
	private Comparator<File> comparator;
	private BookFilter filter;
	private IBookDao bookDao;
	private IShelfDao shelfDao;

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	public void setComparator(Comparator<File> comparator) {
		this.comparator = comparator;
	}

	public void setFilter(BookFilter filter) {
		this.filter = filter;
	}

	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}

	public void setShelfDao(IShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		File[] files = new File(params[0]).listFiles(filter);
		if (files != null) {
			Arrays.sort(files, comparator);
			for (File file : files) {
				if (isCancelled()) {
					break;
				}
				ImportFileInfo info = new ImportFileInfo(file);
				info.setImported(file.isFile() && bookDao.existPath(file.getAbsolutePath()));
				publishProgress(info);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(ImportFileInfo... values) {
		listener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onPostExecute(result);
	}
}
