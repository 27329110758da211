/*
 * Handles the favorite switch on the zone play screen. Each toggle records the state on the
 * activity's history entry as kind 1 or 0, logs its fields, reports the subscribe change, saves
 * the entry through the bookmark manager and finally asks the presenter to sync stored favorites.
 */
package com.alvilin.dramevo.zoneplay;

import android.widget.CompoundButton;

import shared.util.text.helper.LogHelper;
import app.zone.bookmark.BookmarkManager;

class FavoriteSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ZonePlayActivity activity;

    FavoriteSwitchListener(ZonePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Checked maps to kind 1 and unchecked to kind 0.
        activity.mZoneHistory.kind = isChecked ? 1 : 0;
        LogHelper.appendAndLog(new StringBuilder().append("onSubscribe:").append(isChecked).append(". title:").append(activity.mZoneHistory.image)
                .append(". label:").append(activity.mPlayItem.title)
                .append(". episode:").append(activity.mZoneHistory.playCount)
                .append(". episode2:").append(activity.mZoneHistory.subtitle)
                .append(". category id:"), activity.mZoneHistory.key, "ZonePlayActivity");
        ((BookmarkManager) activity.mHelper).reportSubscribe(isChecked, activity.mZoneHistory, activity.mPlayItem.title);
        ((BookmarkManager) activity.mHelper).saveBookmark(activity.mZoneHistory);
        ((ZonePlayPresenter) activity.mPresenter).syncFavorites(isChecked);
    }
}
