/*
 * Hex digests of strings: MD5 and SHA-1 both go through one helper that hashes the UTF-8 bytes and
 * writes each byte as two lowercase hex digits.
 */
package com.am.ammob.helper;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashHelper {

	public static String MD5(String text) {
		return hash("MD5", text);
	}

	public static String SHA1(String text) {
		return hash("SHA-1", text);
	}

	/**
	 * Lowercase hex digest of the text's UTF-8 bytes; "" when the text is null.
	 */
	private static String hash(String algorithm, String text) {
		StringBuilder hex = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			for (byte b : digest) {
				// %02x on a signed byte still gives two digits: -1 gives ff, 10 gives 0a.
				hex.append(String.format("%02x", b));
			}
		} catch (Exception e) {
			// Any failure, such as a null text, is logged, and the builder, empty by then, is
			// returned.
			Log.e("AMLOG-amsdk", "", e);
		}
		return hex.toString();
	}
}
