package com.litesuits.http.response;

import com.litesuits.http.exception.HttpException;

/**
 * Replacement for the LiteSuits response (not served here): the status, the text and, on
 * failure, the exception.
 */
public class Response {

    private final int code;
    private final String string;
    private final HttpException exception;

    public Response(int code, String string, HttpException exception) {
        this.code = code;
        this.string = string;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public String getString() {
        return string;
    }

    public HttpException getException() {
        return exception;
    }
}
