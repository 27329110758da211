// Stands in for the GUID SDK's error when no network is up.
package com.tencent.oma.push.guid;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(String msg) {
        super(msg);
    }
}
