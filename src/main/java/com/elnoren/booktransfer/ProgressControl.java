/*
 * Each method stops the single transfer, outgoing or incoming, of the book with the given ssid.
 */
package com.elnoren.booktransfer;

/**
 * Stops a book transfer shown in a progress row (ProgressItemView).
 */
public interface ProgressControl {

	void cancelSend(String ssid);

	void cancelAccept(String ssid);
}
