/*
 * Shows a titled horizontal strip of trailer episodes for a Video and relays episode changes in
 * both directions. setEpisodes either hides the view or fills mContainer with a new
 * FocusRecyclerView backed by a TrailerAdapter. The adapter reports picks up through
 * onEpisodeChange to the registered TrailerPlayEpisodeChangeListener, and onTrailerEpisodeChange
 * pushes outside changes down to the adapter. isHasData gates setVisibility so the view cannot
 * become visible without episodes. mTitle and mContainer are bound in onFinishInflate, so
 * setEpisodes and reset need inflation to have finished.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.TrailerAdapter;
import com.alvilin.livevideo.util.EpisodeChangeListener;
import com.alvilin.livevideo.util.TrailerPlayEpisodeChangeListener;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import app.display.scale.ScaleUtil;

import java.util.List;

public class EpisodeTrailerSelectorView extends ScaleLayoutParamsLinearLayout implements EpisodeChangeListener {
    private static final String TAG = "EpisodeTrailerSelector";
    TextView mTitle;
    FrameLayout mContainer;
    /**
     * True only while episodes are loaded. The setVisibility override reads it to refuse VISIBLE.
     */
    private boolean isHasData;

    /**
     * The current TrailerAdapter, which receives changes coming from outside. It is replaced on
     * every rebuild and cleared by reset.
     */
    private EpisodeChangeListener mDownOnEpisodeChangeListener;
    private TrailerPlayEpisodeChangeListener mOnTrailerPlayEpisodeChangeListener;

    public EpisodeTrailerSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new list for each call. The adapter gets this view as its listener before data is
     * set, so adapter callbacks come back through onEpisodeChange.
     */
    private void inflateDefaultSelector(List<Episode> episodes, int positionL) {
        FocusRecyclerView rv = new FocusRecyclerView(getContext());
        rv.setFocusable(false);
        rv.setClipChildren(false);
        rv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        TrailerAdapter adapter = new TrailerAdapter(getContext(), rv);
        adapter.setEpisodeChangeListener(this);
        rv.addOnScrollListener(adapter.getPreloadScrollListener(2));
        adapter.setTrailers(episodes, positionL);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new EpisodeItemDecoration(0, 0, ScaleUtil.scaleSize(32), 1));
        mContainer.addView(rv);
        // -1 means there is no current episode, so no layout listener is added to move the list to
        // a position.
        if ( positionL != -1 ) {
            rv.addOnLayoutChangeListener(new SelectorLayoutChangeListener(this, rv, positionL));
        }
        // Stored last so outside changes reach only a list that is fully wired.
        mDownOnEpisodeChangeListener = adapter;
    }

    @Override
    public void onEpisodeChange(int episodePosition) {
        if ( mOnTrailerPlayEpisodeChangeListener != null ) {
            // Changes that come from the adapter are always forwarded with true.
            mOnTrailerPlayEpisodeChangeListener.onTrailerPlayEpisodeChange(episodePosition , true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void onTrailerEpisodeChange(int episodePosition) {
        if ( mDownOnEpisodeChangeListener != null ) {
            mDownOnEpisodeChangeListener.onEpisodeChange(episodePosition);
        }
    }

    /**
     * Clears both listeners, so callers must register again after the next setEpisodes. isHasData
     * is set false before hiding, so the view stays hidden until new data arrives.
     */
    public void reset() {
        mTitle.setText("");
        mContainer.removeAllViews();
        this.isHasData = false;
        mDownOnEpisodeChangeListener = null;
        mOnTrailerPlayEpisodeChangeListener = null;
        setVisibility(GONE);
    }

    public void setEpisodes(Video video , int currentPosition) {
        // A null video, null episodes or an empty list all hide the view instead of building an
        // empty list.
        if ( video == null || video.episodes == null || video.episodes.size() <= 0 ) {
            LogUtil.d(TAG, "episodes is empty.");
            this.isHasData = false;
            setVisibility(GONE);
        } else {
            this.isHasData = true;
            mTitle.setText(getResources().getString(R.string.program_intro));
            // Drops any previous list so repeated calls do not stack lists in the container.
            mContainer.removeAllViews();
            // Runs after isHasData is set true; otherwise the override would ignore VISIBLE.
            setVisibility(VISIBLE);
            inflateDefaultSelector(video.episodes , currentPosition);

        }
    }

    public void setOnTrailerEpisodeClickListener(TrailerPlayEpisodeChangeListener listener) {
        mOnTrailerPlayEpisodeChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE is silently ignored without data. GONE and INVISIBLE always pass.
        if ( visibility == VISIBLE && !isHasData ) {
            return;
        }
        super.setVisibility(visibility);
    }
}
