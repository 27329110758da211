// Stands in for the Tencent ad SDK's patch download. No ad server hands out patches here: every
// download fails, so the stored patch stays.
package com.tencent.ads.service;

public class PatchDownloader {
    public static boolean download(String url, String md5) {
        return false;
    }
}
