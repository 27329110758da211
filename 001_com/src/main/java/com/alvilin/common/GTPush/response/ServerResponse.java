/*
 * Gson-mapped reply holding the "msg" text and a typed "data" payload.
 */
package com.alvilin.common.GTPush.response;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {
	@SerializedName("msg")
    public String message;
	@SerializedName("data")
	public T data;
}
