package com.am.ammob.parsers;

/**
 * The SDK config asset can't be read or parsed.
 */
public class AdSdkConfigException extends Exception {

	public AdSdkConfigException(String message, Throwable cause) {
		// Keeps the underlying read or JSON error as the cause.
		super(message, cause);
	}
}
