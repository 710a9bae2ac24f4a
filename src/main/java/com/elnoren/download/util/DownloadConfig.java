package com.elnoren.download.util;

/**
 * Download settings.
 */
public class DownloadConfig {

	/** 1: on a mobile network a download waits for the user (shown paused); 0: it runs. */
	public static int confirmDownloadNetType = 0;
}
