/*
 * Declares three interfaces for a video player screen. The fragment receives episode lists and
 * zone info, handles key events and list item clicks, and switches episodes. The listener receives
 * callbacks when content, title, definition, play state, current episode or favorite status
 * changes. The controller resets and releases playback, keeps per-video bookmarks, and reads and
 * seeks the play position.
 */
package com.alvilin.dramevo.zoneplay;

import android.view.KeyEvent;
import android.widget.AdapterView;

import com.alvilin.dramevo.label.ZoneInfo;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.TypedList;
import com.alvilin.common.entity.livevideo.Bookmark;

public final class VideoPlayerContract {
    /**
     * Extending OnItemClickListener lets an implementation be registered directly as the click
     * handler of an AdapterView.
     */
    public interface VideoFragment extends AdapterView.OnItemClickListener {
        boolean dispatchKeyEvent(KeyEvent event);

        void setEpisodes(TypedList<Episode> episodes);

        void setZoneInfo(ZoneInfo info);

        void setEpisodesAndPlay(TypedList<Episode> episodes, int num, String categoryId);

        boolean isFullPlay();

        void setSingleLoop(boolean isLoop);

        void toggleFullPlay();

        boolean switchToEpisode(int position);

        void updateCurrEpisodeIndex();
    }

    public interface PlayerListener {
        void onContentReplaced();

        void onTitleChanged(String title);

        void onDefinitionChanged(int definition);

        void onPlayStateChange(int playState);

        void onCurrentEpisodeChange(Episode current);

        void onFavChanged(boolean isFav);
    }

    public interface PlaybackController {
        void reset();

        void release();

        Bookmark getBookmark(String vid);

        void removeBookmark(String vid);

        void updateBookmark(Bookmark bookmark);

        void saveBookmark(int duration, Bookmark bookmark);

        void markViewed(String vid);

        void recordPosition(String vid, int position);

        long getPosition();

        /**
         * getPosition returns a long but seekTo takes an int, so passing one to the other needs an
         * explicit narrowing cast.
         */
        void seekTo(int position);
    }
}
