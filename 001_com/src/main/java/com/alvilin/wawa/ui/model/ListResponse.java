package com.alvilin.wawa.ui.model;

import java.util.List;

/** The wawa server's reply holding a list. */
public class ListResponse<T> {
    private int code;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }
}
