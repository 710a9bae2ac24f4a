/*
 * Hashes text to a lower-case hex string with the named MessageDigest algorithm. Each encode call
 * gets a fresh MessageDigest, and an unknown algorithm surfaces only when encode runs.
 */
package com.elnoren.core.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest by algorithm name (e.g. "MD5"), given as lower-case hex.
 */
public class MessageEncrypt {
	private final String algorithm;

	private MessageEncrypt(String algorithm) {
		this.algorithm = algorithm;
	}

	public static MessageEncrypt getInstance(String algorithm) {
		return new MessageEncrypt(algorithm);
	}

	public String encode(String text) {
		try {
			// The text is hashed as its UTF-8 bytes, so the same string gives the same digest on
			// any device.
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// For a byte argument %02x prints the unsigned value with a leading zero, so 0x0a
				// gives "0a" and -1 gives "ff"; an MD5 always yields 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
