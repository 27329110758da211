/*
 * Forwards the media player SDK's log callbacks to TVCommonLog at the matching level. Each method
 * returns 0 when the line reached xlog and NOT_SUPPORT (-1) otherwise.
 */
package com.tencent.ktsdk.common.log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class TVK_SDKMgrOnLogImpl implements TVK_SDKMgr.OnLogListener{
    public int d(String subTag, String content) {
        return TVCommonLog.d(subTag,content);
    }

    public int e(String subTag, String content) {
        return TVCommonLog.e(subTag,content);
    }

    public int i(String subTag, String content) {
        return TVCommonLog.i(subTag,content);
    }

    public int v(String subTag, String content) {
        return TVCommonLog.v(subTag,content);
    }

    public int w(String subTag, String content) {
        return TVCommonLog.w(subTag,content);
    }

}
