/*
 * Signals that an API response could not be parsed, keeping the parser's message.
 */
package com.alvilin.common.api.impl.exception;

/**
 * API 解析异常
 */
public final class ApiParseException extends ApiException {

	public ApiParseException(String detailMessage) {
		super(detailMessage);
	}
}
