package com.tencent.odk.client.utils;

/**
 * Unchecked wrapper for failures inside ODK helpers, such as a broken gzip stream.
 */
public class ODKException extends RuntimeException {

    public ODKException(String message, Throwable cause) {
        super(message, cause);
    }
}
