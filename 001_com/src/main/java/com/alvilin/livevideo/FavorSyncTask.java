package com.alvilin.livevideo;

import com.alvilin.livevideo.sync.SyncManager;

/**
 * Runs a few seconds after the last delete on the favourites page and uploads the queued history
 * changes in one go.
 */
class FavorSyncTask implements Runnable {

    final MyFavorActivity activity;

    FavorSyncTask(MyFavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SyncManager.getInstance().requestUpload();
    }
}
