/*
 * Parse failure whose message is the explanation the caller passes in.
 */
package com.alvilin.common.api.impl.exceptions;

/**
 * 解析失败异常，异常中带有原因描述。
 */
public final class ParseFailedException extends ApiException {
    public ParseFailedException(String explain) {
        super(explain);
    }
}
