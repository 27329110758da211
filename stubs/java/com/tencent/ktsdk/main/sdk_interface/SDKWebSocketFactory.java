// Stands in for the Tencent TV SDK's web socket factory interface, which
// com.tencent.ktsdk.vipcharge.WebSocketFactory implements for the login and pay pages.
package com.tencent.ktsdk.main.sdk_interface;

public interface SDKWebSocketFactory {
    void closeSocket();
}
