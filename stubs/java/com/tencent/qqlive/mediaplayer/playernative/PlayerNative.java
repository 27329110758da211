// Stands in for the Tencent player's native core. The app ships no native core, so it has no
// version.
package com.tencent.qqlive.mediaplayer.playernative;

public class PlayerNative {
    public static String getPlayerVersion() {
        return "";
    }
}
