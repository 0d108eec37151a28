package com.am.analytics.lite.exceptions;

/**
 * Thrown at registration when a URL or the inner id is not usable.
 */
public class InvalidParamsException extends Exception {

    public InvalidParamsException(String message) {
        // The message names the registration parameter that was rejected.
        super(message);
    }
}
