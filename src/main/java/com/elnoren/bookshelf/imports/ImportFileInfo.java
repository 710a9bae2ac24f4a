/*
 * Wraps a File with the state the import screens need: an imported flag, false until set, and the
 * list of book files that a folder scan fills in.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file (or folder) offered for import: whether it is on the shelf already, and for a scanned
 * folder the book files found in it.
 */
public class ImportFileInfo extends File {

	private static final long serialVersionUID = 1L;

	private boolean imported;
	private final List<ImportFileInfo> childs = new ArrayList<ImportFileInfo>();

	public ImportFileInfo(File file) {
		// The path is made absolute here, so paths and equality always use the full form.
		super(file.getAbsolutePath());
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public List<ImportFileInfo> getChilds() {
		return childs;
	}
}
