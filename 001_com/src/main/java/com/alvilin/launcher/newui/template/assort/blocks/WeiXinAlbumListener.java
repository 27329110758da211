/*
 * Listens for notifications and posts a WeiXinUpdateRunnable to the owning block, so the update
 * runs on its UI thread; the key, the data and removals are ignored.
 */
package com.alvilin.launcher.newui.template.assort.blocks;

import android.os.Bundle;

class WeiXinAlbumListener implements com.alvilin.common.notification.NotificationListener {

    final NormalBlock block;

    WeiXinAlbumListener(NormalBlock block) {
        this.block = block;
    }

    @Override
    public void onReceived(String key, Bundle data) {
        block.post(new WeiXinUpdateRunnable(this));
    }

    @Override
    public void onRemoved(String key) {
    }
}
