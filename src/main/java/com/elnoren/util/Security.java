/*
 * Decodes path-server replies, which carry their XML in Base64, and makes the MD5 auth code of a
 * note file. Both methods keep no state between calls.
 */
package com.elnoren.util;

import android.util.Base64;

import com.elnoren.core.security.MessageEncrypt;

/**
 * The path server's reply encoding, and the auth code of a note file.
 */
public class Security {

	/**
	 * The first len bytes of a path-server reply, which carries its XML in Base64; null when they
	 * are not Base64.
	 */
	public byte[] DecodeData(byte[] data, int len) {
		try {
			// Only bytes 0 to len-1 are read, so a larger buffer with unused space at its end can
			// be passed.
			return Base64.decode(data, 0, len, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Android's decoder throws IllegalArgumentException on bad padding or characters; that
			// case becomes null.
			return null;
		}
	}

	/** The MD5 of text, in hex. */
	public String MakeAuthCodeV1(String text) {
		return MessageEncrypt.getInstance("MD5").encode(text);
	}
}
