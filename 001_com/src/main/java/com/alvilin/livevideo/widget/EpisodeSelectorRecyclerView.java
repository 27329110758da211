/*
 * A FocusRecyclerView that can be registered as an EpisodeChangeListener but ignores every episode
 * change it receives.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.livevideo.core.EpisodeChangeListener;

/**
 * description : 实现了节目集数切换侦听器接口的EpisodeSelectorRecyclerView
 */
public class EpisodeSelectorRecyclerView extends FocusRecyclerView implements EpisodeChangeListener {

    public EpisodeSelectorRecyclerView(Context context) {
        super(context);
    }

    public EpisodeSelectorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodeSelectorRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any episodeIndex is accepted without a range check, and the list's state does not change.
     */
    @Override
    public void onEpisodeChange(int episodeIndex) {
        // nop
    }
}
