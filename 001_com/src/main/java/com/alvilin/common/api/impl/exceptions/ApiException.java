/*
 * Checked base exception for API failures, carrying only a message.
 */
package com.alvilin.common.api.impl.exceptions;

/**
 * API 异常基类.
 */
public class ApiException extends Exception {
    public ApiException(String msg) {
        super(msg);
    }
}
