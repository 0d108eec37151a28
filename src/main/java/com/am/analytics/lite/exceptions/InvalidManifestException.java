package com.am.analytics.lite.exceptions;

/**
 * Thrown at registration when the manifest lacks the service or a permission.
 */
public class InvalidManifestException extends Exception {

    public InvalidManifestException(String message) {
        // The message comes from the registration check that failed.
        super(message);
    }
}
