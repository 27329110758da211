// Stands in for the MID SDK (the statistics device id service): keeps the address that the
// device id would be asked for; no device id is requested.
package com.tencent.mid.api;

public class MidService {
    private static volatile String midRequestUrl;

    public static void setMidRequestUrl(String url) {
        midRequestUrl = url;
    }
}
