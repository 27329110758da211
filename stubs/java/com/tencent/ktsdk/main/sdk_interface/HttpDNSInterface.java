// Stands in for the Tencent TV SDK's HTTP DNS module interface, which
// com.tencent.httpdns.HttpDNSInstance implements.
package com.tencent.ktsdk.main.sdk_interface;

public interface HttpDNSInterface {
    void initHttpDNS();
}
