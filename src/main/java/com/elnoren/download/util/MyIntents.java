package com.elnoren.download.util;

/**
 * The start intents of DownloadService.
 */
public class MyIntents {

	/** Action of a start intent; extras "type" (6 add, 3 stop, 4 delete), "id", "url", "path". */
	public static final String ACTION_DOWNLOAD = "com.elnoren.download.ACTION_DOWNLOAD";
}
