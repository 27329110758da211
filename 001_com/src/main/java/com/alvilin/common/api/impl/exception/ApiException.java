package com.alvilin.common.api.impl.exception;

/**
 * API 异常
 */
public class ApiException extends Exception {

	/**
	 * 构造 ApiException
	 * @param detailMessage
	 */
	public ApiException(String detailMessage)
	{
		// Base of the parser exceptions. The message may be null.
		super(detailMessage);
	}	

}
