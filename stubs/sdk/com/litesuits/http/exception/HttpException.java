package com.litesuits.http.exception;

/**
 * Replacement for the LiteSuits HTTP failure (not served here). The cause is the IOException
 * when the server could not be reached; without a cause the server answered with an error.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
