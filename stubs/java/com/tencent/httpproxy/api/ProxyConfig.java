// Stands in for the Tencent download proxy's configuration handle, which TencentDownloadProxy
// passes on to ProxyLog.
package com.tencent.httpproxy.api;

public interface ProxyConfig {
}
