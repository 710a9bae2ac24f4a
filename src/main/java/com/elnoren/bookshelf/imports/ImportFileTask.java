/*
 * Relays an AsyncTask's main-thread callbacks to one AsyncTaskListener, while subclasses do their
 * work in doInBackground with the daos set here. The listener and every dao a subclass uses must
 * be set before execute, because the callbacks call the listener without a null check.
 */
package com.elnoren.bookshelf.imports;

import android.os.AsyncTask;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.gartetor.task.AsyncTaskListener;

/**
 * A task of the import screen over the books' records that hands its files to the listener one
 * by one: the part that listing a folder and importing the selected files share.
 */
public abstract class ImportFileTask<Params> extends AsyncTask<Params, ImportFileInfo, Void> {

	protected AsyncTaskListener listener;
	protected IBookDao bookDao;
	protected IShelfDao shelfDao;

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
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
	protected void onProgressUpdate(ImportFileInfo... values) {
		// Subclasses publish one file per call, so only the first value is passed on.
		listener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onPostExecute(result);
	}
}
