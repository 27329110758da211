package com.alvilin.backend;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.alvilin.base.util.LogUtil;

/**
 * Watches the play-record URI for BackendService. The video update check reads the records from
 * the database each time it runs, so a change only needs to be noted here.
 */
class HistoryClickListener extends ContentObserver {

    final BackendService service;

    HistoryClickListener(BackendService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        LogUtil.d("BackendService", "play records changed: " + uri);
    }
}
