// Stands in for the Tencent TV SDK's app-key check, which decodes a key issued by the licence
// holder into the box's platform id. Keys can only be checked by the licence holder's decoder, so
// this stand-in accepts none: it answers "" (no platform), which CommonShellAPI.setPlatform ignores.
package com.tencent.ktsdk.common.common;

public class PlatformParser {
    public static String verifyAppKey(String appKey) {
        return "";
    }
}
