/*
 * Empty-result signal with a null message; only package code constructs it.
 */
package com.alvilin.common.api.impl.exceptions;

/**
 * 结果为空时的异常，不带描述。
 */
public final class EmptyResultException extends ApiException {
    protected EmptyResultException() {
        super(null);
    }
}
