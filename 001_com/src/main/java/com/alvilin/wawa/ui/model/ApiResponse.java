package com.alvilin.wawa.ui.model;

/** The wawa server's reply: a code (0 when it went well), a message and the data. */
public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
