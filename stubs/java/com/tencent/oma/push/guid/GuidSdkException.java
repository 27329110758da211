// Stands in for the GUID SDK's error of a call made in the wrong mode or without an app key.
package com.tencent.oma.push.guid;

public class GuidSdkException extends Exception {
    public GuidSdkException(String msg) {
        super(msg);
    }

    public GuidSdkException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
