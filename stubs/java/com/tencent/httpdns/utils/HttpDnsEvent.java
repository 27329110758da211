// Stands in for the Tencent HttpDNS SDK's report event names; ReportHelper sends one name with
// each failure report.
package com.tencent.httpdns.utils;

public enum HttpDnsEvent {
    HttpDNS_NOT_INIT,
    HttpDNS_HOST_NULL,
    HttpDNS_HOST_NOT_SUPPORT,
    HttpDNS_RESOLVE_NO_IP,
    HttpDNS_RESOLVE_ERROR,
    HttpDNS_RESOLVE_EXCEPTION,
    HttpDNS_IMPL_EXCEPTION,
    HttpDNS_UPDATE_BGPIP_NULL,
    HttpDNS_UPDATE_BGPIP_ERROR,
    HttpDNS_HOOK_FAIL,
    HttpDNS_HOOKFAILREALLY,
    HttpDNS_WEBVIEWHOOK_FAIL,
    HttpDNS_GAIEXCEPTION_NOT_FOUND
}
