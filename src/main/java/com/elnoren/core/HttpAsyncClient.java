/*
 * Contract for sending HTTP requests without blocking the caller: a result comes back either
 * through a CompletedCallback, with the attachment handed back as given, or through a Future that
 * the caller waits on.
 */
package com.elnoren.core;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs HTTP requests off the caller's thread.
 */
public interface HttpAsyncClient {

	/**
	 * Called on the worker thread when the request ends: with the response, or with the
	 * IOException that ended it (response null). attachment is the object given to execute.
	 */
	interface CompletedCallback {
		/**
		 * Declared to throw IOException, so a callback may let its own read errors escape onto the
		 * worker.
		 */
		void callback(HttpUriRequest request, HttpResponse response, Object attachment, IOException e) throws IOException;
	}

	boolean isReady();

	void execute(HttpUriRequest request, CompletedCallback callback);

	void execute(HttpUriRequest request, Object attachment, CompletedCallback callback);

	/** The response, read by the caller; an IOException comes out of get() as its cause. */
	Future<HttpResponse> execute(HttpUriRequest request);
}
