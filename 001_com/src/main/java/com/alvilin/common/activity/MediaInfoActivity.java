/*
 * Registers this activity with MediaManager on create and starts asynchronous media
 * initialization, then forwards the ready callback to the subclass's onMediaSdkReady until it
 * unregisters on destroy.
 */
package com.alvilin.common.activity;

import android.os.Bundle;

import com.alvilin.media.MediaManager;

abstract public class MediaInfoActivity extends AlvilinActivity implements
        MediaManager.OnMediaReadyListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before starting initialization so this activity can receive the ready
        // callback.
        MediaManager.setOnMediaReadyListener(this); // 注册媒体库信息初始化回调接口
        MediaManager.asyncInitMediaAdapter(); // 媒体库异步初始化
    };

    protected void onDestroy() {
        super.onDestroy();
        MediaManager.removeOnMediaReadyListener(this);
    };

    @Override
    public void onMediaReady() {
        onMediaSdkReady();
    }

    abstract protected void onMediaSdkReady();
}
