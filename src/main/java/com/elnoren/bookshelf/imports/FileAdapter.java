/*
 * Backs the import list view with the ImportFileInfo list given at construction and a separate set
 * of selected files. setSelect toggles a file and redraws, and getView shows both the file's
 * imported flag and the selection in each row. The selection set keeps insertion order, so
 * getSeletcedFiles yields files in the order they were picked.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.Res;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a folder's listing: a subfolder with its arrow, a book file with its size and either
 * its check box or "imported".
 */
public class FileAdapter extends BaseAdapter {

	private final Context context;
	private final List<ImportFileInfo> files;
	/**
	 * Membership uses File equality, which compares paths, so a fresh ImportFileInfo for the same
	 * path counts as the same selected file.
	 */
	private final Set<ImportFileInfo> selected = new LinkedHashSet<ImportFileInfo>();

	public FileAdapter(Context context, List<ImportFileInfo> files) {
		this.context = context;
		this.files = files;
	}

	public int getSelectedCount() {
		return selected.size();
	}

	/** Selects the file, or unselects it if it was selected. */
	public void setSelect(ImportFileInfo file) {
		if (!selected.remove(file)) {
			selected.add(file);
		}
		notifyDataSetChanged();
	}

	public Collection<ImportFileInfo> getSeletcedFiles() {
		// The live set is returned, not a copy, so callers that change it change the selection.
		return selected;
	}

	public void clearSelectedFiles() {
		selected.clear();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every view in it is reset below, so nothing from its
		// previous file is left showing.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(Res.getLayoutId(context, "add_book_scan_item"), parent, false);
		ImportFileInfo file = files.get(position);
		((TextView) row.findViewById(Res.getId(context, "tvFileName"))).setText(file.getName());
		TextView tvFileSize = (TextView) row.findViewById(Res.getId(context, "tvFileSize"));
		CheckBox cbSelector = (CheckBox) row.findViewById(Res.getId(context, "cbSelector"));
		boolean isFile = file.isFile();
		tvFileSize.setText(isFile ? android.text.format.Formatter.formatFileSize(context, file.length()) : "");
		row.findViewById(Res.getId(context, "ivNext")).setVisibility(isFile ? View.GONE : View.VISIBLE);
		row.findViewById(Res.getId(context, "tvState")).setVisibility(
				isFile && file.isImported() ? View.VISIBLE : View.GONE);
		// A file already imported shows its state text instead of a check box, so it cannot be
		// ticked, and folders show only the arrow.
		cbSelector.setVisibility(isFile && !file.isImported() ? View.VISIBLE : View.GONE);
		cbSelector.setChecked(selected.contains(file));
		return row;
	}
}
