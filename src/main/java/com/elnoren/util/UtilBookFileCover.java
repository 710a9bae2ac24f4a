/*
 * Builds the path of a book's cover, named by its ssid under homeFolder's covers folder; nothing
 * is created on disk.
 */
package com.elnoren.util;

import com.elnoren.document.Book;

import java.io.File;

/**
 * Where a book's cover image is kept: <homeFolder>/covers/<ssid>.
 */
public class UtilBookFileCover {

	public static File getCoverFile(Book book) {
		return new File(new File(ConstantModule.homeFolder, "covers"), book.ssid);
	}
}
