/*
 * Image cache callback: when a media item's local path is stored, it records the path in the
 * database, broadcasts the updated media and posts a new picture notification.
 */
package com.alvilin.weixin;

import android.content.Intent;
import android.os.Bundle;

import app.weixin.db.WeixinDao;
import com.alvilin.backend.manager.NotificationManager;
import com.alvilin.weixin.weixinphoto.b.ImageCache2;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

class WeixinMediaListener implements ImageCache2.ImageCallback {
    final WeixinManager manager;

    WeixinMediaListener(WeixinManager m) {
        manager = m;
    }

    @Override
    public boolean onPathUpdated(String key, String path) {
        // Without a backend service nothing is written or sent.
        if (manager.backendService != null) {
            WeixinDao.getInstance(manager.backendService).updateMediaPath(key, path);
            // Read back after updateMediaPath, so the broadcast media carries its saved path.
            WeixinMediaData media =
                    WeixinDao.getInstance(manager.backendService).getMedia(key);
            Intent intent = new Intent("intent.action.INSERT_WEIXIN_MEDIA");
            intent.putExtra("weixinMedia", media);
            manager.backendService.sendBroadcast(intent);
            Bundle bundle = new Bundle();
            // The notification carries an empty bundle; only its action string identifies it.
            NotificationManager.getInstance().sendNotification("alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION", bundle);
        }
        // Both callbacks return false in every case; deletions are not handled here.
        return false;
    }

    @Override
    public boolean onMediaDeleted(String key) {
        return false;
    }
}
