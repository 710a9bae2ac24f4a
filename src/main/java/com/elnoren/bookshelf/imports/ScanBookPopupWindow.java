/*
 * Builds a popup whose constructor starts ScanTask on the given path. The task walks the folder
 * tree off the main thread, reports each folder it enters to tvScanning, and builds one group per
 * folder that directly holds book files. When the walk ends, the groups go to
 * ScanBookResultActivity and the popup closes; scanType is passed through unchanged.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Scans a folder and its subfolders for book files, showing the folder being scanned; then opens
 * ScanBookResultActivity with the folders that hold books (extra "files": {"data": groups}, and
 * "scanType") and closes. Closing it stops the scan.
 */
public class ScanBookPopupWindow extends PopupWindow {

	private final Context context;
	private final int scanType;
	private final TextView tvScanning;
	private final ScanTask scanTask;

	public ScanBookPopupWindow(Context context, String path, int scanType) {
		super(LayoutInflater.from(context).inflate(Res.getLayoutId(context, "add_book_scan_popup"), null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.scanType = scanType;
		tvScanning = (TextView) getContentView().findViewById(Res.getId(context, "tvScanning"));
		getContentView().findViewById(Res.getId(context, "btnCancelScan")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// Scanning starts as soon as the popup is built, before it is shown, with the dao taken
		// from the context's RoboGuice injector.
		scanTask = new ScanTask(RoboGuice.getInjector(context).getInstance(IBookDao.class));
		scanTask.execute(new File(path));
	}

	public void canceScanTask() {
		// cancel(true) also interrupts the worker thread; AsyncTask then calls onCancelled instead
		// of onPostExecute, so the result screen is not opened.
		scanTask.cancel(true);
	}

	private class ScanTask extends AsyncTask<File, String, ArrayList<ImportFileInfo>> {
		private final IBookDao bookDao;
		private final BookFilter filter = new BookFilter();

		ScanTask(IBookDao bookDao) {
			this.bookDao = bookDao;
		}

		@Override
		protected ArrayList<ImportFileInfo> doInBackground(File... params) {
			ArrayList<ImportFileInfo> groups = new ArrayList<ImportFileInfo>();
			scan(params[0], groups);
			return groups;
		}

		/**
		 * Walks depth-first, adding a folder's group before its subfolders are walked. With book
		 * files x in /a and y in /a/b, the groups are /a [x] then /a/b [y], and a folder holding
		 * only subfolders adds no group.
		 */
		private void scan(File dir, List<ImportFileInfo> groups) {
			publishProgress(dir.getAbsolutePath());
			File[] files = dir.listFiles(filter);
			// Cancellation is checked once per folder, after listing it. A folder already in
			// progress still adds its group, and later folders add none.
			if (files == null || isCancelled()) {
				return;
			}
			java.util.Arrays.sort(files, new FileComparatorFactory().getNameUpComparator());
			ImportFileInfo group = new ImportFileInfo(dir);
			for (File file : files) {
				if (file.isFile()) {
					ImportFileInfo info = new ImportFileInfo(file);
					// Each file's imported flag is looked up now, so the result screen can tell
					// which books are already on record.
					info.setImported(bookDao.existPath(file.getAbsolutePath()));
					group.getChilds().add(info);
				}
			}
			if (!group.getChilds().isEmpty()) {
				groups.add(group);
			}
			for (File file : files) {
				if (file.isDirectory()) {
					scan(file, groups);
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			tvScanning.setText(context.getString(Res.getStringId(context, "import_scanning"), values[0]));
		}

		@Override
		protected void onPostExecute(ArrayList<ImportFileInfo> groups) {
			HashMap<String, List<ImportFileInfo>> files = new HashMap<String, List<ImportFileInfo>>();
			// The list is wrapped in a HashMap under "data" so the whole set travels as one
			// Serializable extra; ImportFileInfo is a File and so serializable.
			files.put("data", groups);
			Intent intent = new Intent(context, ScanBookResultActivity.class);
			intent.putExtra("files", files);
			intent.putExtra("scanType", scanType);
			context.startActivity(intent);
			dismiss();
		}
	}
}
