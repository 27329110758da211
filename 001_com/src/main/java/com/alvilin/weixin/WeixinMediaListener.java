package com.alvilin.weixin;

import android.content.Intent;
import android.os.Bundle;

import app.weixin.db.WeixinDao;
import com.alvilin.backend.manager.NotificationManager;
import com.alvilin.weixin.weixinphoto.b.ImageCache2;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

class WeixinMediaListener implements ImageCache2.CacheListener {
    final WeixinManager manager;

    WeixinMediaListener(WeixinManager m) {
        manager = m;
    }

    @Override
    public boolean onSaved(String key, String path) {
        // Nothing is stored or broadcast without a backend service. Both callbacks return false.
        if (manager.backendService != null) {
            WeixinDao.getInstance(manager.backendService).updateMediaPath(key, path);
            // The media is looked up by its saved path, so updateMediaPath must run first.
            WeixinMediaData media =
                    WeixinDao.getInstance(manager.backendService).getMedia(path);
            Intent intent = new Intent("intent.action.INSERT_WEIXIN_MEDIA");
            intent.putExtra("weixinMedia", media);
            manager.backendService.sendBroadcast(intent);
            Bundle bundle = new Bundle();
            NotificationManager.getInstance().sendNotification("alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION", bundle);
        }
        return false;
    }

    @Override
    public boolean onFailed(String key) {
        return false;
    }
}
