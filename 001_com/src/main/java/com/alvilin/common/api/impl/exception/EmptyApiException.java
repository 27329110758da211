/*
 * Signals empty API data; the protected constructor passes a null message.
 */
package com.alvilin.common.api.impl.exception;

/**
 * 空数据异常
 */
public final  class EmptyApiException extends ApiException {

	protected EmptyApiException() {
		super(null);
	}
}
