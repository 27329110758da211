/*
 * Abstract bridge that takes an original play URL, looks up a cloud play URL for it, and reports
 * the answer through a registered CloudMediaListener.
 */
package com.alvilin.mediacenter;

import android.content.Context;

/**
 * 
 * 云端播放能力
 */
public abstract class CloudMediaBridge {
    
    public CloudMediaBridge(Context context) {
    }
    
    public abstract void setCloudMediaListener(CloudMediaListener listener);
    
    /**
     * A true result makes ProxyMediaPlayer skip caching and direct playback, and wait for
     * onGetCloudPlayUrl to supply the URL.
     */
    public abstract boolean openCloudPlayUrl(String playUrl);
    
    public abstract void stopCloudService(String playUrl);
    
    /**
     * 
     * 当获取到云端的播放链接的时候进行的回调
     */
    public static interface CloudMediaListener {
        /**
         * 当需要替换URL的时候进行回调
         * @param originPlayUrl 源URL
         * @param cloudPlayUrl 云端播放URL
         */
        public void onGetCloudPlayUrl(String originPlayUrl, String cloudPlayUrl);
    }
}
