/*
 * Playback control surface for the zone player. It covers play-finish callbacks, looping,
 * full-screen play, switching, replaying and loading programs, and key dispatch. Implementations
 * also receive list item clicks through OnItemClickListener.
 */
package com.alvilin.dramevo.zoneplay;

import android.view.KeyEvent;
import android.widget.AdapterView;

import com.alvilin.dramevo.fragment.ZoneVideoFragment;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.eyeprotect.popup.EyeProtectPopView;
import app.zone.model.ProgramInfo;

public interface ZonePlayerControls extends AdapterView.OnItemClickListener {
    void setOnPlayFinishCallback(final ZoneVideoFragment.PlayFinishCallback callback);
    void setSingleLoop(final boolean singleLoop);
    void onPlayerReady();
    void setZoneInfo(final ProgramInfo programInfo);
    boolean isFullPlay();
    void toggleFullPlay(final boolean full);
    boolean switchToEpisode(final int episode);
    void replay();
    int setProgramAndPlay(final Video videoInfo, final int episode);
    void resetViewBeforeOpenPlayer();
    void setEyeProtectWindowDismissListener(EyeProtectPopView.LockWindowDismissListener listener);
    boolean dispatchKeyEvent(KeyEvent event);
}
