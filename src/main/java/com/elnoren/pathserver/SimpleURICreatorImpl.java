/*
 * Builds the path server URI by keeping only the raw query of the given resource path and
 * appending it to PATH_SERVER.
 */
package com.elnoren.pathserver;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The path server's URI for a book protocol: the server's address with the protocol's query
 * (ssid, usestyle, ua, dun, req_book_type). Requests and replies are in GB2312, as the request XML
 * declares.
 */
public class SimpleURICreatorImpl implements AsynPathRequest.URICreator {
	public static final String PATH_SERVER = "http://pathserver.library.example/path";

	@Override
	public URI createPathURI(String resourcePath) {
		try {
			String query = new URI(resourcePath).getRawQuery();
			// For example, "x?ssid=12&ua=3" gives PATH_SERVER plus "?ssid=12&ua=3" with any
			// percent escapes kept. A path with no query gives PATH_SERVER alone, and a malformed
			// path throws IllegalArgumentException.
			return new URI(query == null ? PATH_SERVER : PATH_SERVER + "?" + query);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(resourcePath, e);
		}
	}

	@Override
	public String charset() {
		return "GB2312";
	}
}
