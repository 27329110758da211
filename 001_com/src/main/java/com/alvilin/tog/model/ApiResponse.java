/*
 * Gson-mapped JSON reply envelope: the code, msg and data keys fill the fields, data typed by T.
 * Getters only read them.
 */
package com.alvilin.tog.model;

import com.google.gson.annotations.SerializedName;

public final class ApiResponse<T> {

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private T data;

    public final int getCode() {
        return code;
    }

    public final String getMsg() {
        return msg;
    }

    public final T getData() {
        return data;
    }
}
