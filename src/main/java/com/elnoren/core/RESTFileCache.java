/*
 * Contract for a disk cache of URL downloads: getFile starts a fetch and reports either the file
 * or an IOException through the callback. The attachment is passed back as given, so one callback
 * can serve many requests.
 */
package com.elnoren.core;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Files fetched by URL and kept on disk; a later fetch of the same URL asks the server only
 * whether the file changed.
 */
public interface RESTFileCache {

	/** One row of the RESTFile table: the validators of a cached file. */
	class RESTFile {
		public String filehash;
		public long lastmodified;
		public String etag;
		public long filesize;
		public long dlsize;
	}

	interface RESTFileCallback {
		/** The file is on disk: just fetched, or the stored one when the server answered 304. */
		void onFinish(File file, URI uri, Object attachment);

		void onIOException(IOException e, Object attachment);
	}

	/** Fetches url in the background and reports to callback; the returned request can be aborted. */
	HttpUriRequest getFile(String url, Object attachment, RESTFileCallback callback);
}
