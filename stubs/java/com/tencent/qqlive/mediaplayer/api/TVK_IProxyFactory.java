// Stands in for the Tencent video player SDK's factory of players and video views.
package com.tencent.qqlive.mediaplayer.api;

public interface TVK_IProxyFactory {
}
