/*
 * Shows one of four episode pickers below a title, chosen by a style string, inside mContainer.
 * Events travel both ways: the owner's click listener is handed to each new picker as it is built,
 * and calls coming back in (onEpisodeChange, handleUpEvent, onPlayedEpisodesChange) are forwarded
 * to whichever picker is current. Each setEpisodes call begins with reset, so only one picker
 * exists at a time. setOnEpisodeClickListener must be called before setEpisodes, because the
 * listener is read when the picker is built.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import butterknife.ButterKnife;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.BilingualEpisodeAdapter;
import com.alvilin.livevideo.adapter.ProgramRecommendAdapter;
import com.alvilin.livevideo.util.EpisodeChangeListener;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.List;

/**
 * 分集选择.
 */

public class EpisodeSelectorView extends ScaleLayoutParamsLinearLayout implements EpisodeChangeListener {
    private static final String TAG = "EpisodeSelectorView";

    /** 电影 */
    private static final int ID_CATEGORY_MOVIE = 2;

    /**
     * Passed to the variety adapter's preload scroll listener.
     */
    private static final int PRELOAD_NUM = 2;

    public static final String STYLE_NONE = "none";
    /**
     * Not matched in setEpisodes, so it falls to the default case and hides the view.
     */
    public static final String STYLE_EMPTY = "empty";
    public static final String STYLE_DRAMA = "drama";
    public static final String STYLE_BILINGUAL = "bilingual";
    public static final String STYLE_CARTOON = "cartoon";
    public static final String STYLE_VARIETY = "variety";

    TextView mTitle;
    FrameLayout mContainer;

    /**
     * Set by the owner and kept across reset.
     */
    private EpisodeChangeListener mUpOnEpisodeChangeListener;
    /**
     * The current picker that receives playing-episode changes; null after reset and when no
     * picker is shown.
     */
    private EpisodeChangeListener mDownOnEpisodeChangeListener;
    /**
     * Provided only by the drama and cartoon pickers.
     */
    private UpFocusHandler mOnUpFocusHandler;
    /**
     * Provided only by the drama picker.
     */
    private PlayedEpisodesListener mOnPlayedEpisodesChangeListener;

    public interface UpFocusHandler {
        boolean onUpFocus();
    }

    public interface PlayedEpisodesListener {
        void onPlayedEpisodesChange(List<Integer> episodes);
    }

    public EpisodeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置剧集数据.
     *
     * @param style        样式: none, drama, variety, cartoon, bilingual; 其余样式不显示分集选择
     * @param title        标题, 为空时使用默认标题
     * @param episodes     剧集的数据
     * @param playingIndex 正在播放的集数
     * @param categoryId   分类 id
     */
    public void setEpisodes(String style, String title, List<Episode> episodes, int playingIndex,
                            int categoryId) {
        if (episodes != null) {
            LogUtil.d(TAG, "setData: style=" + style + ", title=" + title
                    + ",len(episodes) = " + episodes.size() + ",playingIndex = "
                    + playingIndex + ",categoryId = " + categoryId);
        } else {
            LogUtil.d(TAG, "episodes is empty.");
        }
        // Clears the old picker and its forwarding targets before a new one is built.
        reset();
        // style must not be null, since a switch on a null String throws NullPointerException.
        switch (style) {
            case STYLE_NONE:
                setVisibility(GONE);
                mTitle.setVisibility(GONE);
                mContainer.setVisibility(GONE);
                break;
            case STYLE_DRAMA:
                setVisibility(VISIBLE);
                fillTitle(title, getResources().getString(R.string.episode));
                inflateDramaSelector(episodes, playingIndex);
                break;
            case STYLE_VARIETY:
                setVisibility(VISIBLE);
                fillTitle(title, getResources().getString(R.string.periods));
                inflatePreviewSelector(episodes, playingIndex, categoryId);
                break;
            case STYLE_CARTOON:
                setVisibility(VISIBLE);
                fillTitle(title, getResources().getString(R.string.episode));
                inflateCartoonSelector(episodes, playingIndex);
                break;
            case STYLE_BILINGUAL:
                setVisibility(VISIBLE);
                fillTitle(title, getResources().getString(R.string.bilingual_play_republic));
                inflateBilingualSelector(episodes, playingIndex);
                break;
            default:
                setVisibility(GONE);
                mTitle.setVisibility(GONE);
                mContainer.setVisibility(GONE);
                break;
        }
    }

    public void setOnEpisodeClickListener(EpisodeChangeListener episodeChangeListener) {
        mUpOnEpisodeChangeListener = episodeChangeListener;
    }

    /**
     * Returns false when the current picker has no up handler, so the caller handles the key
     * itself.
     */
    public boolean handleUpEvent() {
        if (mOnUpFocusHandler != null) {
            return mOnUpFocusHandler.onUpFocus();
        }
        return false;
    }

    @Override
    public void onEpisodeChange(int index) {
        if (mDownOnEpisodeChangeListener != null) {
            mDownOnEpisodeChangeListener.onEpisodeChange(index);
        }
    }

    public void onPlayedEpisodesChange(List<Integer> episodes) {
        if (mOnPlayedEpisodesChangeListener != null) {
            mOnPlayedEpisodesChangeListener.onPlayedEpisodesChange(episodes);
        }
    }

    /**
     * Does not clear mUpOnEpisodeChangeListener, so the owner's listener survives between calls.
     */
    public void reset() {
        mTitle.setText("");
        mTitle.setVisibility(GONE);
        mContainer.removeAllViews();
        mContainer.setVisibility(GONE);
        mDownOnEpisodeChangeListener = null;
        mOnUpFocusHandler = null;
        mOnPlayedEpisodesChangeListener = null;
    }

    private void inflatePreviewSelector(List<Episode> episodes, int playingIndex, int categoryId) {
        FocusRecyclerView episodeRecyclerView = new FocusRecyclerView(getContext());
        episodeRecyclerView.setFocusable(false);
        episodeRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        episodeRecyclerView.setLayoutManager(linearLayoutManager);
        episodeRecyclerView.setClipChildren(false);
        ProgramRecommendAdapter adapter = new ProgramRecommendAdapter(getContext(), episodeRecyclerView, categoryId);
        adapter.setEpisodeListener(mUpOnEpisodeChangeListener);
        adapter.setData(episodes, playingIndex);
        episodeRecyclerView.addOnScrollListener(adapter.getPreloadScrollListener(PRELOAD_NUM));
        episodeRecyclerView.setAdapter(adapter);
        episodeRecyclerView.addItemDecoration(new EpisodeItemDecoration(0, 0, ScaleUtil.scaleSize(32), 1));
        mContainer.addView(episodeRecyclerView);
        mContainer.setVisibility(VISIBLE);
        // The adapter handles both directions: it reports clicks and receives playing-episode
        // changes.
        mDownOnEpisodeChangeListener = adapter;
    }

    private void inflateBilingualSelector(List<Episode> episodes, int playingIndex) {
        FocusRecyclerView episodeRecyclerView = new FocusRecyclerView(getContext());
        episodeRecyclerView.setFocusable(false);
        episodeRecyclerView.setClipChildren(false);
        episodeRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        episodeRecyclerView.setLayoutManager(linearLayoutManager);
        BilingualEpisodeAdapter adapter = new BilingualEpisodeAdapter(getContext(), episodeRecyclerView);
        adapter.setOnEpisodeChangeListener(mUpOnEpisodeChangeListener);
        adapter.showEpisodes(episodes, playingIndex);
        episodeRecyclerView.setAdapter(adapter);
        episodeRecyclerView.addItemDecoration(new EpisodeItemDecoration(0, 0, ScaleUtil.scaleSize(32), 1));
        mContainer.addView(episodeRecyclerView);
        mContainer.setVisibility(VISIBLE);
        mDownOnEpisodeChangeListener = adapter;
    }

    /**
     * Inflating against this with attachToRoot false gives the picker its layout params without
     * attaching it. onFinishInflate has run by then, so setEpisodes can use its views.
     */
    private void inflateDramaSelector(List<Episode> episodes, int playingIndex) {
        EpisodeDramaSelectorView selectorView = (EpisodeDramaSelectorView) LayoutInflater.from(getContext())
                .inflate(R.layout.episode_drama_selector, this, false);
        selectorView.setOnEpisodeClickListener(mUpOnEpisodeChangeListener);
        selectorView.setEpisodes(episodes, playingIndex);
        mContainer.addView(selectorView);
        mContainer.setVisibility(VISIBLE);
        mDownOnEpisodeChangeListener = selectorView;
        mOnUpFocusHandler = selectorView;
        mOnPlayedEpisodesChangeListener = selectorView;
    }

    /**
     * Unlike the drama picker, it gets no played-episodes listener.
     */
    private void inflateCartoonSelector(List<Episode> episodes, int playingIndex) {
        EpisodeCartoonSelectorView selectorView = (EpisodeCartoonSelectorView) LayoutInflater.from(getContext())
                .inflate(R.layout.episode_cartoon_selector, this, false);
        selectorView.setOnEpisodeClickListener(mUpOnEpisodeChangeListener);
        selectorView.setEpisodes(episodes, playingIndex);
        mContainer.addView(selectorView);
        mContainer.setVisibility(VISIBLE);
        mDownOnEpisodeChangeListener = selectorView;
        mOnUpFocusHandler = selectorView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds mTitle and mContainer; reset and setEpisodes use them, so they must run after
        // inflation.
        ButterKnife.bind(this);
    }

    /**
     * suffix is the fallback title, used only when title is null or empty.
     */
    private void fillTitle(String title, String suffix) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setText(suffix);
        } else {
            mTitle.setText(title);
        }
        mTitle.setVisibility(VISIBLE);
    }
}
