// Stands in for the GUID SDK's error that the guid server answered with a non-zero code.
package com.tencent.oma.push.guid;

public class GuidServerException extends Exception {
    private final int code;
    private final String msg;

    public GuidServerException(int code, String msg) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
