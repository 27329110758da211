/*
 * Groups the contracts of a zone video player. PlayerView is the player component that callers
 * drive, PlaybackListener receives its playback events, and BookmarkCallback handles saved
 * playback records and the starting and stopping of playback. Only declarations are given here;
 * all behavior lives in the implementers.
 */
package com.alvilin.dramevo.zoneplay;

import android.view.KeyEvent;
import android.widget.AdapterView;

import com.alvilin.dramevo.model.ZoneInfo;
import com.alvilin.dramevo.fragment.ZoneVideoFragment;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.eyeprotect.lockwindow.LockWindow;

public final class PlayerContract {
    /**
     * Extends AdapterView.OnItemClickListener, so every player view must also handle adapter item
     * clicks.
     */
    public interface PlayerView extends AdapterView.OnItemClickListener {
        void setZoneInfo(ZoneInfo info);
        boolean isFullPlay();
        void toggleFullPlay(boolean immediately);
        void setOnPlayFinishCallback(ZoneVideoFragment.PlayFinishCallback finishCallback);
        int setProgramAndPlay(VideoInfo info, int episodeIdx);
        boolean switchToEpisode(int episodeIdx);
        void setEyeProtectWindowDismissListener(
                LockWindow.DismissListener eyeProtectWindowDismissListener);
        boolean dispatchKeyEvent(KeyEvent event);
        void onPlayerReady();
        void setSingleLoop(boolean single);
        void replay();
    }

    /**
     * onEpisodePlayFinished is the only event in this listener that returns a value.
     */
    public interface PlaybackListener {
        boolean onEpisodePlayFinished(VideoInfo info, Episode episode);
        void onVideoSizeChanged(boolean full);
        void onCurrentEpisodeChange(VideoInfo info, Episode episode);
        void onPlayStateChange(int state);
        void onTitleChanged(String title);
        void onFavChanged(boolean fav);

        void onDefinitionChanged(int level);
    }

    /**
     * Records are queried and cleared by video id, and saved and reported for subscription as
     * Bookmark objects.
     */
    public interface BookmarkCallback {
        Bookmark queryRecord(String videoId);

        void startPlayback();

        void saveRecord(final Bookmark record);

        void stopPlayback();

        void reportSubscribe(boolean isFav, Bookmark record, String url);

        void clearRecord(String videoId);

        void playEpisode(int episodeIdx);
    }
}
