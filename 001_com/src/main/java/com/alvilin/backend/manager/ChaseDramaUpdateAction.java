/*
 * RxJava action that takes a channel id, flags the cached bookmark for that channel as updated,
 * and lifts it above every known weight so it sorts to the top. It then writes the change through
 * VideoDbOperator with zoneInfoUpdated set.
 */
package com.alvilin.backend.manager;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.BookmarkUpdate;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

final class ChaseDramaUpdateAction implements Action1 {

  final VideoManager videoManager;

  ChaseDramaUpdateAction(VideoManager videoManager) {
    this.videoManager = videoManager;
  }

  @Override public final void call(Object updatedId) {
    String channelId = (String) updatedId;
    if (StringUtil.isNotEmpty(channelId)) {
      // Takes the larger of the database's and the manager's top weight so the record lands above
      // both; e.g. 40 and 55 give 55.
      long maxWeight = VideoDbOperator.getInstance(videoManager.backendService).getMaxPosWeight();
      long zoneMaxWeight = videoManager.getLatestPosWeight();
      if (maxWeight < zoneMaxWeight) {
        maxWeight = zoneMaxWeight;
      }
      List<Bookmark> updateRecords = new ArrayList<>();
      Bookmark record = videoManager.keyedRecords.get(channelId);
      if (record != null) {
        record.displayMode = 259;
        // 将有更新的频道权重设置为置顶的位置
        if (record.recordTime < maxWeight) {
          // Only ever raises the weight; with a top of 55, a recordTime of 30 becomes 56, while 60
          // stays.
          record.recordTime = maxWeight + 1;
        }
        updateRecords.add(videoManager.keyedRecords.get(channelId));
      }

      // Runs even when no record matched, so an empty list is still written with the zone flag
      // set.
      VideoManager.UpdateFlags updateInfo = videoManager.new UpdateFlags();
      updateInfo.zoneInfoUpdated = true;
      BookmarkUpdate channelUpdate = new BookmarkUpdate(updateRecords, videoManager, updateInfo);
      VideoDbOperator.getInstance(videoManager.backendService).updateRecords(channelUpdate);
    }
  }
}
