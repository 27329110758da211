package com.alvilin.dramevo.zoneplay;

import android.view.KeyEvent;
import android.widget.AdapterView;

import com.alvilin.dramevo.model.SubZone;
import com.alvilin.common.video.model.MediaItem;
import com.alvilin.common.video.model.VideoDetail;
import com.alvilin.common.entity.livevideo.Bookmark;

/**
 * Groups three nested interfaces for zone playback. ZonePlayController takes player commands such
 * as seeking, toggling, playing by program or episode, and bookmark handling. ZonePlayPanel is the
 * playback panel, which also handles list item clicks and key events. ZonePlayListener receives
 * playback events back from the player.
 */
public final class ZonePlayTypes {

    public interface ZonePlayController {
        void setBookmarkPosition(int position, Bookmark bookmark);

        void seekTo(int pos);

        void togglePlay();

        void playProgram(String pid, int pIndex);

        void playEpisode(String episodeId);

        void stop();

        void saveBookmark(Bookmark bookmark);

        Bookmark findBookmark(String episodeId);

        /**
         * Takes the play flag, an initial bookmark and a definition string together in one call.
         */
        void updatePlayback(boolean play, Bookmark initialBookmark, String showingDefinition);

        long getPosition();
    }

    /**
     * Extending OnItemClickListener means every panel also receives item clicks from the
     * AdapterView it is attached to.
     */
    public interface ZonePlayPanel extends AdapterView.OnItemClickListener {
        void setZoneInfo(SubZone zoneInfo);

        void setSingleLoop(boolean isSingleLooper);

        /**
         * Unlike the other setters it returns an int, so callers get a value back after starting
         * playback.
         */
        int setProgramAndPlay(VideoDetail vd, int playIndex);

        void toggleFullPlay();

        boolean isFullPlay();

        /**
         * Returns a boolean so the panel can report whether it handled the key.
         */
        boolean dispatchKeyEvent(KeyEvent keyEvent);
    }

    public interface ZonePlayListener {
        void onVideoSizeChanged(boolean fullFrame);

        void onTitleChanged(String title);

        void onDefinitionChanged(int definition);

        void onFavChanged(boolean isFollowing);

        /**
         * The state is a plain int, so the meaning of each value is set by the code that calls
         * this.
         */
        void onPlayStateChange(int state);

        void onCurrentEpisodeChange(VideoDetail vd, MediaItem episodeInfo);

        // 返回true表示这个栏目被全部播放完毕了
        boolean onEpisodePlayFinished(VideoDetail vd, MediaItem episodeInfo);
    }
}
