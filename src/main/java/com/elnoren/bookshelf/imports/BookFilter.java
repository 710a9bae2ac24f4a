/*
 * Decides which entries of a folder listing the import screens show.
 */
package com.elnoren.bookshelf.imports;

import com.elnoren.document.Book;

import java.io.File;
import java.io.FileFilter;

/**
 * Folders (not hidden) and the files of the book types Book knows (Book.exts).
 */
public class BookFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isHidden()) {
			return false;
		}
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 rejects names with no dot and names such as ".pdf" that start with one. The
		// extension passed on keeps its dot, so "war.pdf" gives ".pdf".
		return dot > 0 && Book.getExpandedNameIdx(name.substring(dot)) >= 0;
	}
}
