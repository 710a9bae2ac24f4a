package com.elnoren.util;

import com.elnoren.core.security.MessageEncrypt;

import java.util.Arrays;
import java.util.Base64;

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
			return Base64.getMimeDecoder().decode(Arrays.copyOf(data, len));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The MD5 of text, in hex. */
	public String MakeAuthCodeV1(String text) {
		return MessageEncrypt.getInstance("MD5").encode(text);
	}
}
