package com.alvilin.critical.http;

import java.io.IOException;

/**
 * Thrown by HttpUtil.connect for an answer whose status is not 200; carries the status code.
 */
public class HttpResponseException extends IOException {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public HttpResponseException(int errorCode) {
        super("HTTP status " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
