/*
 * Handles zone-info results for VideoManager. The emitted object is cast to a String key. If
 * favoriteBookmarks holds that key, the bookmark is marked videoType 259, re-stamped and stored
 * through VideoDbOperator.updateRecords. A notification for zone info goes out only when that list
 * was not empty.
 */
package com.alvilin.backend.manager;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

class UpdateRecordsCallback implements Action1<Object> {

    final VideoManager manager;

    UpdateRecordsCallback(VideoManager videoManager) {
        manager = videoManager;
    }

    @Override
    public void call(Object object) {
        // A non-String emission throws ClassCastException here.
        String key = (String) object;
        if (StringUtil.isNotEmpty(key)) {
            List<Bookmark> recordList = new ArrayList<>();
            Bookmark bookmark = manager.favoriteBookmarks.get(key);
            if (bookmark != null) {
                bookmark.videoType = 259;
                recordList.add(manager.favoriteBookmarks.get(key));
            }
            VideoManager.UpdateFlags updateFlags = manager.new UpdateFlags();
            updateFlags.zoneInfoUpdated = true;
            // A key not in favoriteBookmarks leaves the list empty, so updateRecords returns false
            // and nothing is notified.
            if (VideoDbOperator.updateRecords(recordList)) {
                manager.notifyUpdates(updateFlags);
            }
        }
    }
}
