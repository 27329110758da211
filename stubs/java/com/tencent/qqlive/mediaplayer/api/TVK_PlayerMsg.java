// Stands in for the Tencent video player SDK's message codes: the error models reported through
// OnErrorListener (values as the app's players log them).
package com.tencent.qqlive.mediaplayer.api;

public class TVK_PlayerMsg {
    public static final int MODEL_CGI_GETVINFO_ERR = 101;
    public static final int MODEL_CGI_GETKEY_ERR = 102;
    public static final int MODEL_CGI_GETPROGINFO_ERR = 104;
    public static final int MODEL_PLAYER_CORE_ERR = 122;
    public static final int MODEL_JAVA_LOGIC_ERR = 123;
    public static final int MODEL_DOWNLOAD_ERR = 230;
}
