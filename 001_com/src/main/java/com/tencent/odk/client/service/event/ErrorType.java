package com.tencent.odk.client.service.event;

/**
 * Where an error event comes from, sent as "ea": a message from the app, an exception the app
 * reported, or an uncaught crash.
 */
public enum ErrorType {
    USER_MSG(1),
    USER_EXCEPTION(2),
    AUTO_EXCEPTION(3);

    private final int code;

    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
