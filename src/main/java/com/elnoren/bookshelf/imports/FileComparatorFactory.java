/*
 * Builds the ordering used to sort folder listings on the import screens.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.Comparator;

public class FileComparatorFactory {

	/** Folders first, then by name, A to Z, case ignored. */
	public Comparator<File> getNameUpComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				// Ignoring case puts "apple" before "Zoo", where a case-sensitive compare would
				// put "Zoo" first.
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
	}
}
