/*
 * Receives SimpleWebServer's events. For one upload the calls come as OnSendBookStart,
 * OnSendBookFileName, then OnSendBookProgress per chunk, ending in OnSendBookFinish or
 * OnSendBookError. An unsupported file gets only OnSendBookError.
 */
package com.elnoren.bookshelf.wifi;

/**
 * What the phone's web server (SimpleWebServer) tells its screen; called on the server's threads.
 */
public interface ServerListener {

	void OnServerShutDown();

	void Onstart(int port);

	void Onstop();

	void OnCilentConnect();

	void OnSendBookStart(long totalLength);

	void OnSendBookFileName(String fileName);

	void OnSendBookProgress(long existLength, long totalLength);

	void OnSendBookFinish(String fileName);

	void OnSendBookError(Throwable error, String fileName);
}
