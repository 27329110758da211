/*
 * Shows episodes as two horizontal RecyclerView rows: a tab row with one tab per page of ten, and
 * an episode row whose items carry a title, a poster and a pay mark. setEpisodes sorts a copy of
 * the list, builds the tab labels and fills both adapters, and onEpisodeChange later moves the
 * page and the highlighted episode when playback changes. Focusing or clicking a tab goes through
 * showPage, which selects that tab and scrolls the episode row to its page. mCurrPageIndex,
 * mPlayingEpisodeIndex and mSelectedTab are shared by both adapters, the listeners and the key
 * handling, and dispatchKeyEvent uses mSelectedTab to send vertical focus into the tab row.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.account.AccountUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.BaseItemAdapter;
import com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView;
import com.alvilin.livevideo.util.DirectionKeys;
import com.alvilin.livevideo.util.EpisodeChangeListener;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EpisodeCartoonSelectorView extends ScaleLayoutParamsLinearLayout
        implements EpisodeChangeListener, EpisodeSelectorView.UpFocusHandler {
    private static final String TAG = EpisodeCartoonSelectorView.class.getSimpleName();

    /**
     * Adapter for the tab row; each item is a page label built in setEpisodes.
     */
    class TabAdapter extends BaseItemAdapter<TabHolder, String>{
        TabAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(TabHolder holder, int position) {
            holder.text.setText(mItems.get(position));

            // Listeners are made on each bind and read the holder's adapter position when they
            // fire.
            holder.itemView.setOnFocusChangeListener(new TabFocusListener(TabAdapter.this, holder));
            holder.itemView.setOnClickListener(new TabClickListener(TabAdapter.this, holder));
            // Binding restores the selection from mCurrPageIndex, which covers a tab that
            // selectTab could not reach because it was not laid out yet.
            if (position == mCurrPageIndex) {
                holder.itemView.setSelected(true);
                mSelectedTab = holder.itemView;
            } else {
                holder.itemView.setSelected(false);
            }
        }

        /**
         * Moves the selected state from the old tab view to the one at position; out-of-range
         * positions are ignored, as is every position when there are no tabs.
         */
        void selectTab(int position) {
            if (position < 0 || position >= mItems.size()) {
                return;
            }

            mTabView.smoothScrollToPosition(position);
            if (mSelectedTab != null) {
                mSelectedTab.setSelected(false);
            }
            // findViewByPosition gives null for a tab that is not laid out, which leaves
            // mSelectedTab null until that tab is bound.
            mSelectedTab = mTabView.getLayoutManager().findViewByPosition(position);
            if (mSelectedTab != null) {
                mSelectedTab.setSelected(true);
            }
        }

        @Override
        public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabHolder(mInflater.inflate(R.layout.episode_cartoon_tab_item,
                    parent, false));
        }
    }

    /**
     * Episodes per tab page: playing position 23 falls on page 2, which starts at position 20.
     */
    private static final int PAGE_EPISODE_COUNT = 10;

    static class EpisodeHolder extends RecyclerView.ViewHolder {

        MyGradientTextView title;
        ImageView mPoster;
        public ImageView mark;

        EpisodeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ScaleUtil.scaleView(itemView);
        }
    }

    /**
     * A raw BaseItemAdapter, so items are cast to Episode when bound.
     */
    class EpisodeAdapter extends BaseItemAdapter{
        /**
         * Posters load at high priority with no fade-in animation; they may come from the memory
         * cache but are never written to the disk cache.
         */
        private RequestOptions requestOptions =
                new RequestOptions()
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
        private RequestManager requestManager;
        final EpisodeCartoonSelectorView selectorView = EpisodeCartoonSelectorView.this;

        EpisodeAdapter(Context context) {
            super(context);
            requestManager = Glide.with(mContext);
        }

        @Override
        public void setData(Collection items) {
            super.setData(items);
            // Scrolls to and highlights the playing episode once the new items are in; setEpisodes
            // stores mPlayingEpisodeIndex before this runs.
            selectEpisode(mPlayingEpisodeIndex);
        }

        /**
         * Scrolls position to the start of the row, unhighlights mPlayingEpisodeIndex and
         * highlights position, so callers must update mPlayingEpisodeIndex only after calling it.
         */
        void selectEpisode(int position) {
            if (position < 0 || position >= mItems.size()) {
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) mEpisodeView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);

            // Only holders in the visible range are changed here; all others take their selected
            // state from mPlayingEpisodeIndex when they are bound.
            if (mPlayingEpisodeIndex >= layoutManager.findFirstVisibleItemPosition() &&
                    mPlayingEpisodeIndex <= layoutManager.findLastVisibleItemPosition()) {
                RecyclerView.ViewHolder child = mEpisodeView.findViewHolderForAdapterPosition(mPlayingEpisodeIndex);
                if (child instanceof EpisodeHolder) {
                    ((EpisodeHolder) child).itemView.setSelected(false);
                }
            }
            if (position >= layoutManager.findFirstVisibleItemPosition() &&
                    position <= layoutManager.findLastVisibleItemPosition()) {
                RecyclerView.ViewHolder child = mEpisodeView.findViewHolderForAdapterPosition(position);
                if (child instanceof EpisodeHolder) {
                    ((EpisodeHolder) child).itemView.setSelected(true);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder creates only EpisodeHolder, so the cast holds.
            onBindViewHolder((EpisodeHolder) holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            EpisodeHolder episodeHolder = (EpisodeHolder) holder;
            // Clearing the Glide request stops a pending poster load from landing in the holder
            // after it is reused.
            if (requestManager != null) {
                episodeHolder.mPoster.setImageDrawable(null);
                requestManager.clear(episodeHolder.mPoster);
            }
        }

        @Override
        public EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EpisodeHolder(mInflater.inflate(R.layout.episode_cartoon_item,
                    parent, false));
        }

        public void onBindViewHolder(EpisodeHolder holder, int position) {
            Episode episode = (Episode) mItems.get(position);
            holder.title.setText(episode.index + " " + episode.subtitle);
            // Drops the previous poster so that a reused holder shows nothing until the new image
            // arrives.
            holder.mPoster.setImageDrawable(null);
            requestManager
                    .load(episode.playUrl)
                    .apply(requestOptions)
                    .into(holder.mPoster);
            holder.itemView.setSelected(position == mPlayingEpisodeIndex);
            holder.itemView.setOnClickListener(new EpisodeClickListener(EpisodeAdapter.this, holder));
            // Paid wins over checked, and the last branch clears a mark that a reused holder may
            // still show.
            if (episode.isPaid()) {
                holder.mark.setImageResource(R.drawable.icon_vip);
            } else if ((episode.isChecked())) {
                holder.mark.setImageResource(R.drawable.icon_preview);
            } else {
                holder.mark.setImageBitmap(null);
            }
            holder.itemView.setOnFocusChangeListener(new EpisodeFocusListener(EpisodeAdapter.this, holder));
        }
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        MyGradientTextView text;

        TabHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    RecyclerView mEpisodeView;
    RecyclerView mTabView;
    TabAdapter mTabAdapter;
    EpisodeAdapter mEpisodeAdapter;
    /**
     * Tab view drawn as selected and used as the focus target for the tab row; it is null while
     * that tab is not laid out.
     */
    View mSelectedTab;
    int mCurrPageIndex = 0;
    /**
     * Position of the playing episode in the sorted mEpisodes.
     */
    private int mPlayingEpisodeIndex = 0;
    /**
     * This view's own sorted copy of the episodes passed to setEpisodes.
     */
    private final List<Episode> mEpisodes = new ArrayList<>();

    EpisodeChangeListener mOnEpisodeChangeListener;

    public EpisodeCartoonSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        // Fills mEpisodeView and mTabView; the rows exist only after inflation, which is why
        // onFinishInflate calls this.
        ButterKnife.bind(this);
        mTabAdapter = new TabAdapter(getContext());
        mTabView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTabView.addItemDecoration(new EpisodeItemDecoration(0, 0, 8, 1));
        mTabView.setAdapter(mTabAdapter);

        mEpisodeAdapter = new EpisodeAdapter(getContext());
        mEpisodeView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mEpisodeView.addItemDecoration(new EpisodeItemDecoration(0, 0, ScaleUtil.scaleWidth(32), 1));
        mEpisodeView.setAdapter(mEpisodeAdapter);
        // The scroll listener is attached only in touch mode on a device not in TV mode.
        if (mEpisodeView.isInTouchMode() && !AccountUtil.isTvMode()) {
            mEpisodeView.setOnScrollListener(new EpisodeCartoonScrollListener(this));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only key-down events of direction keys are steered; everything else goes to the default
        // dispatch.
        if (DirectionKeys.isDirectionKey(keyCode)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            View focusedView = findFocus();
            if (focusedView != null) {
                // The search is bounded by this view, so a move that leaves it gives null and
                // falls through to the default dispatch.
                View nextFocus = FocusFinder.getInstance().findNextFocus(this, focusedView,
                        DirectionKeys.toFocusDirection(keyCode));
                // Only up and down are redirected; left and right go to the default dispatch.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Entering the tab row lands on the selected tab instead of the nearest one
                    if (DirectionKeys.isChildOf(nextFocus, mTabView) && mSelectedTab != null) {
                        nextFocus = mSelectedTab;
                    }
                    if (nextFocus != null) {
                        nextFocus.requestFocus();
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                View topFocusView = getRootView().findFocus();
                View nextFocus = FocusFinder.getInstance().findNextFocus(this, topFocusView,
                        DirectionKeys.toFocusDirection(keyCode));
                if (DirectionKeys.isChildOf(nextFocus, mTabView) && mSelectedTab != null) {
                    mSelectedTab.requestFocus();
                    return true;
                }
            }
        }

        // Reached only by events not consumed above; the whole window is redrawn 100 ms later.
        if (null != getRootView()) {
            getRootView().postInvalidateDelayed(100);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onEpisodeChange(int playingIndex) {
        // -1 leaves the current page and highlight unchanged.
        if (playingIndex == -1) {
            return;
        }
        mCurrPageIndex = playingIndex / PAGE_EPISODE_COUNT;
        mTabAdapter.selectTab(mCurrPageIndex);
        // Runs before mPlayingEpisodeIndex changes, because it unhighlights the old value.
        mEpisodeAdapter.selectEpisode(playingIndex);
        mPlayingEpisodeIndex = playingIndex;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

        int height = ScaleUtil.scaleHeight((int) (104 * DisplayConstants.scale));
        mEpisodeView.getLayoutParams().height = height;
    }

    @Override
    public boolean onUpFocus() {
        if (mSelectedTab != null) {
            mSelectedTab.requestFocus();
            return true;
        }
        return false;
    }

    public void setEpisodes(Collection<Episode> episodes, int playingIndex) {
        // Both indices are set before the adapters get data, so the tab binding and
        // EpisodeAdapter.setData use the new values.
        mPlayingEpisodeIndex = playingIndex;
        mCurrPageIndex = playingIndex / PAGE_EPISODE_COUNT;
        mEpisodes.clear();
        mEpisodes.addAll(episodes);
        // Sorting uses Episode's natural order, and playingIndex is used as a position in this
        // sorted list.
        Collections.sort(mEpisodes);

        // One tab per page, labelled with the first and last episode numbers of that page
        List<String> tabs = new ArrayList<>();
        final int total = mEpisodes.size();
        // With 23 episodes numbered 1 to 23 the labels are "1 - 10", "11 - 20" and "21 - 23"; with
        // 21 the last label is just "21"; an empty list gives no tabs. Labels use Episode.index,
        // not list positions.
        for (int i = 0; i < total; i += PAGE_EPISODE_COUNT) {
            final int end = Math.min(i + PAGE_EPISODE_COUNT - 1, total - 1);
            if (i == end) {
                tabs.add(String.valueOf(mEpisodes.get(i).index));
            } else {
                tabs.add(String.valueOf(mEpisodes.get(i).index) + " - " + String.valueOf(mEpisodes.get(end).index));
            }
        }

        mTabAdapter.setData(tabs);
        // No tab view may exist yet at this point; the tab bound at mCurrPageIndex then marks
        // itself selected.
        mTabAdapter.selectTab(mCurrPageIndex);

        mEpisodeAdapter.setData(mEpisodes);
    }

    public void setOnEpisodeClickListener(EpisodeChangeListener listener) {
        this.mOnEpisodeChangeListener = listener;
    }

    /**
     * A focused tab becomes the selected one and scrolls the episode row to the first episode of
     * its page.
     */
    class TabFocusListener implements View.OnFocusChangeListener {
        final TabAdapter adapter;
        final TabHolder holder;

        TabFocusListener(TabAdapter adapter, TabHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showPage(adapter, holder.getAdapterPosition());
            }
            holder.text.checkState(hasFocus);
        }
    }

    /**
     * A clicked tab becomes the selected one and scrolls the episode row to its first episode.
     */
    class TabClickListener implements View.OnClickListener {
        final TabAdapter adapter;
        final TabHolder holder;

        TabClickListener(TabAdapter adapter, TabHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            showPage(adapter, holder.getAdapterPosition());
        }
    }

    /**
     * Storing mCurrPageIndex keeps the selection when tabs are rebound; page 2 scrolls position 20
     * to the start of the episode row.
     */
    void showPage(TabAdapter adapter, int page) {
        mCurrPageIndex = page;
        adapter.selectTab(page);
        ((LinearLayoutManager) mEpisodeView.getLayoutManager())
                .scrollToPositionWithOffset(page * PAGE_EPISODE_COUNT, 0);
    }
}
