/*
 * Declares, as nested types of one final holder class, the contracts a zone playback screen works
 * through: a bookmark handler, a playback event listener and a view that takes programs, key
 * events and item clicks.
 */
package com.alvilin.dramevo.zoneplay;

import android.view.KeyEvent;
import android.widget.AdapterView;

import com.alvilin.dramevo.label.ZoneInfo;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.entity.livevideo.Bookmark;

public final class ZonePlayContract2 {

    /**
     * Mixes queries (findBookmark by string, getPosition as a long) with void callbacks, so an
     * implementer must answer lookups as well as receive events.
     */
    public interface BookmarkHandler {
        Bookmark findBookmark(String str);

        long getPosition();

        void onBookmark(Bookmark bookmark);

        void onBookmarkResult(boolean z, Bookmark bookmark, String str);

        void onProgress(int i);

        void onProgressBookmark(int i, Bookmark bookmark);

        void onStart();

        void onStop();

        void onTitle(String str);

        void onTitleProgress(String str, int i);
    }

    public interface PlaybackListener {
        void onCurrentEpisodeChange(ProgramInfo programInfo, Episode episode);

        void onDefinitionChanged(int i);

        /**
         * Unlike the other callbacks here, this returns a boolean, so the implementer's answer
         * goes back to the caller.
         */
        boolean onEpisodePlayFinished(ProgramInfo programInfo, Episode episode);

        void onFavChanged(boolean z);

        void onPlayStateChange(int i);

        void onTitleChanged(String str);

        void onVideoSizeChanged(boolean z);
    }

    /**
     * Because it extends AdapterView.OnItemClickListener, every implementation must also supply
     * onItemClick.
     */
    public interface ZonePlayView extends AdapterView.OnItemClickListener {
        boolean dispatchKeyEvent(KeyEvent keyEvent);

        boolean isFullPlay();

        void onPlayerReady();

        /**
         * Returns an int, unlike the other setters here, so the caller gets a result back.
         */
        int setProgramAndPlay(ProgramInfo programInfo, int i);

        void setSingleLoop(boolean z);

        void setZoneInfo(ZoneInfo zoneInfo);

        void toggleFullPlay();
    }
}
