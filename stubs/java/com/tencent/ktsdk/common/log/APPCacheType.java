// Stands in for the Tencent TV SDK's cache kinds, each of which AppFilePaths maps to a folder.
package com.tencent.ktsdk.common.log;

public enum APPCacheType {
    IMAGES,
    CGI,
    SEARCH,
    PLAY_HISTORY,
    SPLASH
}
