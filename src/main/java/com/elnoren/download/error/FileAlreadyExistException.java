/*
 * A checked exception whose message is the existing file's path, so an onError handler can tell
 * which download was already done.
 */
package com.elnoren.download.error;

/**
 * The file a download would write is already complete on disk.
 */
public class FileAlreadyExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String path) {
		super(path);
	}
}
