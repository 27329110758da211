/*
 * A paged episode picker for series: setEpisodes sorts the episodes, splits them into pages of ten
 * shown in a ViewPager, and fills a horizontal RecyclerView with one range tab per page, such as
 * "1 - 10". mCurrPageIndex is the shared page index; tab focus and clicks, pager paging and
 * onEpisodeChange each update it and then bring the selected tab and the pager page into line with
 * it. dispatchKeyEvent steers D-pad focus so that up and down land on the selected tab, and left
 * or right at the edge of a page turns the page. Clicking an episode reports its list position to
 * the listener from setOnEpisodeClickListener. Views are bound in onFinishInflate, so setEpisodes
 * and onEpisodeChange need inflation to have finished.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;

import butterknife.ButterKnife;

import com.alvilin.base.util.CollectionUtil;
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

/**
 * 电视剧选集 view.
 */

public class EpisodeDramaSelectorView extends ScaleLayoutParamsLinearLayout implements
        EpisodeChangeListener, EpisodeSelectorView.UpFocusHandler,
        EpisodeSelectorView.PlayedEpisodesListener {
    private static final String TAG = "EpisodeDramaSelectorView";

    // 每个页显示10个剧集.
    private static final int PAGE_EPISODE_COUNT = 10;

    /**
     * Both views are bound by ButterKnife in initView and are null until onFinishInflate has run.
     */
    ViewPager mEpisodesPager;
    RecyclerView mTabView;

    /**
     * Created in initView; setEpisodes and onEpisodeChange use it without a null check.
     */
    TabAdapter mTabAdapter;
    /**
     * A new adapter is made on each setEpisodes call, so it is null before the first call;
     * onPlayedEpisodesChange checks for that and onEpisodeChange does not.
     */
    private EpisodePagerAdapter mEpisodeAdapter;
    EpisodeChangeListener mOnEpisodeChangeListener;

    /**
     * Zero-based page index, for example episode position 23 gives page 23 / 10 = 2.
     */
    int mCurrPageIndex = 0;
    /**
     * The item view of the selected tab, or null when that tab is not laid out; focus redirection
     * goes here.
     */
    View mSelectedTab;

    /**
     * A position in the sorted mEpisodes list, not an episode number; instantiateItem compares it
     * with list positions.
     */
    private int mPlayingEpisodeIndex = 0;
    /**
     * Holds episode numbers (Episode.index), not list positions, so pages look episodes up by
     * index.
     */
    private final List<Integer> mPlayed = new ArrayList<>();

    /**
     * Sorted in setEpisodes; page p holds list positions 10p to 10p + 9.
     */
    private final List<Episode> mEpisodes = new ArrayList<Episode>();

    private final LayoutInflater mInflater;

    public EpisodeDramaSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Called from onFinishInflate; binding has to come first because mTabView is used right after
     * it.
     */
    private void initView() {
        ButterKnife.bind(this);
        mTabAdapter = new TabAdapter(getContext());
        mTabView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        mTabView.addItemDecoration(new EpisodeItemDecoration(0, 0, 8, 1));
        mTabView.setAdapter(mTabAdapter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (DirectionKeys.isDirectionKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Non-null only when focus is inside this view; the else branch handles focus coming
            // from outside.
            View focused = findFocus();
            if (focused != null) {
                // The search is limited to this view, so the result is null at its edge.
                View nextFocusView = FocusFinder.getInstance().findNextFocus(this, focused,
                        DirectionKeys.toFocusDirection(keyCode));
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Focus bound for any tab is sent to the selected tab instead, so the user
                        // lands on the current page's range. When nothing is found, the key goes
                        // to super.
                        View target = nextFocusView;
                        // 获取选中的选集分段.
                        if (DirectionKeys.isChildOf(nextFocusView, mTabView)) {
                            if (mSelectedTab != null) {
                                target = mSelectedTab;
                            }
                        }
                        if (target != null) {
                            target.requestFocus();
                            return true;
                        }
                        break;
                    default:
                        // Left and right are only handled while focus is on an episode in the
                        // pager.
                        if (!DirectionKeys.isChildOf(focused, mEpisodesPager)) {
                            break;
                        }
                        // 焦点移出当前页时翻页.
                        if (nextFocusView == null || DirectionKeys.isChildOf(nextFocusView, mTabView)) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                mCurrPageIndex = Math.max(0, mCurrPageIndex - 1);
                            } else {
                                // For 23 episodes the last page is ceil(23 / 10) - 1 = 2, so
                                // pressing right on page 2 stays on page 2 but still consumes the
                                // key, as does left on page 0.
                                mCurrPageIndex = Math.min((int) Math.ceil(mEpisodes.size() * 1.0 /
                                        PAGE_EPISODE_COUNT) - 1, mCurrPageIndex + 1);
                            }
                            // The page change reaches PageChangeListener, which moves the tab
                            // selection.
                            mEpisodesPager.setCurrentItem(mCurrPageIndex);
                            return true;
                        }
                        break;
                }
            } else {
                // Focus is outside this view; only up is redirected, so entering from below lands
                // on the selected tab.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    View root = getRootView().findFocus();
                    View toFocused = FocusFinder.getInstance().findNextFocus(this, root,
                            DirectionKeys.toFocusDirection(keyCode));
                    // 获取选中的选集分段.
                    if (DirectionKeys.isChildOf(toFocused, mTabView)) {
                        if (mSelectedTab != null) {
                            mSelectedTab.requestFocus();
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onEpisodeChange(int index) {
        // -1 means no episode and leaves the current state as it is.
        if (index == -1) {
            return;
        }
        // For example, index 23 selects tab and page 2.
        mCurrPageIndex = index / PAGE_EPISODE_COUNT;
        mTabAdapter.selectTab(mCurrPageIndex);
        mEpisodesPager.setCurrentItem(mCurrPageIndex);

        // Set before selectPage because pages built later take their highlight from this field in
        // instantiateItem; selectPage only reaches pages that are already built.
        mPlayingEpisodeIndex = index;
        mEpisodeAdapter.selectPage(mPlayingEpisodeIndex);
    }

    @Override
    public boolean onUpFocus() {
        if (mSelectedTab != null) {
            mSelectedTab.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public void onPlayedEpisodesChange(List<Integer> episodes) {
        if (CollectionUtil.isNotEmpty(episodes)) {
            mPlayed.clear();
            mPlayed.addAll(episodes);
            if (mEpisodeAdapter != null) {
                mEpisodeAdapter.markPlayedEpisodes();
            }
        }
    }

    /**
     * currEpisodeSeq is used as a position in the sorted list. For episodes numbered 1 to 23 the
     * tabs read "1 - 10", "11 - 20" and "21 - 23"; with 21 episodes the last tab reads just "21".
     */
    public void setEpisodes(Collection<Episode> collection, int currEpisodeSeq) {
        mPlayingEpisodeIndex = currEpisodeSeq;
        mCurrPageIndex = mPlayingEpisodeIndex / PAGE_EPISODE_COUNT;
        mEpisodes.clear();
        mEpisodes.addAll(collection);
        // Sorting has to come before labelling and paging, since both depend on list positions.
        Collections.sort(mEpisodes);
        List<String> category = new ArrayList<>();
        int episodeCount = mEpisodes.size();
        for (int i = 0; i < episodeCount; i += PAGE_EPISODE_COUNT) {
            int end = Math.min(i + PAGE_EPISODE_COUNT - 1, episodeCount - 1);
            if (i == end) {
                category.add(String.valueOf(mEpisodes.get(i).index));
            } else {
                category.add(String.valueOf(mEpisodes.get(i).index) + " - " +
                        String.valueOf(mEpisodes.get(end).index));
            }
        }
        mTabAdapter.setData(category);
        // The tabs may not be laid out yet, in which case onBindViewHolder marks the tab at
        // mCurrPageIndex when it binds it.
        mTabAdapter.selectTab(mCurrPageIndex);

        // A new adapter drops the pages and view maps cached for the previous list.
        mEpisodeAdapter = new EpisodePagerAdapter();
        mEpisodesPager.setAdapter(mEpisodeAdapter);
        mEpisodesPager.setOnPageChangeListener(new PageChangeListener(this));
        mEpisodesPager.setCurrentItem(mCurrPageIndex);
    }

    public void setOnEpisodeClickListener(EpisodeChangeListener listener) {
        mOnEpisodeChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

        // The pager gets a fixed height of 104 base units, scaled twice: by DisplayConstants.scale and
        // by ScaleUtil.
        int height = ScaleUtil.scaleHeight((int) (DisplayConstants.scale * 104.0f));
        // Set before the first layout pass, so the pager is measured with this height.
        mEpisodesPager.getLayoutParams().height = height;
    }

    /**
     * One label per page of ten episodes; its position equals the page index.
     */
    class TabAdapter extends BaseItemAdapter<TabHolder, String> {
        TabAdapter(Context context) {
            super(context);
        }

        @Override
        public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabHolder(mInflater.inflate(R.layout.episode_drama_tab_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final TabHolder holder, final int position) {
            holder.text.setText(mItems.get(position));
            // Listeners are set on each bind because holders are recycled across positions.
            holder.itemView.setOnFocusChangeListener(new TabFocusListener(this, holder));
            holder.itemView.setOnClickListener(new TabClickListener(this, holder));

            // Binding selects the tab for the current page, which covers tabs that were off-screen
            // when selectTab ran.
            if (position == mCurrPageIndex) {
                holder.itemView.setSelected(true);
                mSelectedTab = holder.itemView;
            } else {
                holder.itemView.setSelected(false);
            }
        }

        void selectTab(int position) {
            // Positions out of range, such as -1, are ignored.
            if (position >= 0 && position < mItems.size()) {
                mTabView.smoothScrollToPosition(position);
                if (mSelectedTab != null) {
                    mSelectedTab.setSelected(false);
                }
                // Returns null while the target is off-screen or still being scrolled into view;
                // the tab is then marked selected when it is bound.
                mSelectedTab = mTabView.getLayoutManager().findViewByPosition(position);
                if (mSelectedTab != null) {
                    mSelectedTab.setSelected(true);
                }
            }
        }
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        MyGradientTextView text;

        TabHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Pages are built on demand and cached by page index, so a destroyed page is added back as the
     * same view. mEpisodeViews is keyed by list position and mEpisodeTextViews by episode number.
     */
    class EpisodePagerAdapter extends PagerAdapter {
        private final SparseArray<View> mPageViews = new SparseArray<>();
        private SparseArray<View> mEpisodeViews = new SparseArray<>();
        private SparseArray<TextView> mEpisodeTextViews = new SparseArray<>();
        private View mSelectedView;

        /**
         * The argument is an episode's list position, not a page index.
         */
        void selectPage(int page) {
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
            }
            mSelectedView = mEpisodeViews.get(page);
            if (mSelectedView != null) {
                mSelectedView.setSelected(true);
            }
        }

        @Override
        public int getCount() {
            // 0 episodes give 0 pages, and 23 give 3.
            return (int) Math.ceil(mEpisodes.size() * 1.0 / PAGE_EPISODE_COUNT);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mPageViews for reuse.
            container.removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached page keeps the state it was built with, apart from changes made by
            // selectPage and markPlayedEpisodes.
            View view = mPageViews.get(position);
            if (view == null) {
                LinearLayout layout = (LinearLayout) mInflater.inflate(
                        R.layout.episode_drama_page_item, container, false);
                view = layout;
                int start = PAGE_EPISODE_COUNT * position;
                // Page 2 of 23 episodes covers list positions 20 to 22.
                int end = Math.min(start + PAGE_EPISODE_COUNT, mEpisodes.size());
                for (int i = start; i < end; i++) {
                    Episode episode = mEpisodes.get(i);
                    RelativeLayout item = (RelativeLayout) mInflater.inflate(R.layout
                            .episode_drama_item, layout, false);
                    MyGradientTextView text = (MyGradientTextView) item.findViewById(R.id.text);
                    text.setText(String.valueOf(episode.index));
                    if (mPlayed.contains(episode.index)) {
                        text.setNormalColor(getResources().getColor(R.color.combo_black));
                    }
                    mEpisodeTextViews.put(episode.index, text);
                    ImageView iconImage = (ImageView) item.findViewById(R.id.icon_tag);
                    // Paid takes priority over checked; when neither applies, the icon is left as
                    // the layout sets it.
                    if (episode.isPaid()) {
                        iconImage.setImageResource(R.drawable.icon_vip);
                    } else if (episode.isChecked()) {
                        iconImage.setImageResource(R.drawable.icon_preview);
                    }
                    if (i == mPlayingEpisodeIndex) {
                        item.setSelected(true);
                        mSelectedView = item;
                    } else {
                        item.setSelected(false);
                    }
                    // The click reports the list position i, not the episode number.
                    item.setOnClickListener(new PageItemClickListener(this, i));
                    ScaleUtil.scaleView(item);
                    layout.addView(item);
                    mEpisodeViews.put(i, item);
                }
            }
            container.addView(view);
            mPageViews.put(position, view);
            return view;
        }

        void markPlayedEpisodes() {
            // Reaches only episodes on pages that are already built; the others have no entry and
            // are skipped.
            for (int episode : mPlayed) {
                TextView textView = mEpisodeTextViews.get(episode);
                if (textView != null) {
                    textView.setTextColor(getResources().getColorStateList(R.color.pink));
                }
            }
        }
    }

    /**
     * A focused tab shows its page in the pager and becomes the selected tab.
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
                // Focusing a tab turns the pager, which also triggers PageChangeListener.
                mCurrPageIndex = holder.getAdapterPosition();
                adapter.selectTab(mCurrPageIndex);
                mEpisodesPager.setCurrentItem(mCurrPageIndex);
            }
            // Runs for both focus gain and focus loss.
            holder.text.checkState(hasFocus);
        }
    }

    /**
     * A clicked tab shows its page in the pager and becomes the selected tab.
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
            mCurrPageIndex = holder.getAdapterPosition();
            adapter.selectTab(mCurrPageIndex);
            mEpisodesPager.setCurrentItem(mCurrPageIndex);
        }
    }

    /**
     * Paging the pager selects the page's tab.
     */
    static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        final EpisodeDramaSelectorView selectorView;

        PageChangeListener(EpisodeDramaSelectorView selectorView) {
            this.selectorView = selectorView;
        }

        @Override
        public void onPageSelected(int position) {
            // Fires for swipes and for setCurrentItem calls that change the page; it does not call
            // back into the pager, so the two do not loop.
            selectorView.mCurrPageIndex = position;
            selectorView.mTabAdapter.selectTab(position);
        }
    }

    /**
     * Passes the clicked episode's list position to the episode listener, if one is set.
     */
    class PageItemClickListener implements View.OnClickListener {
        final EpisodePagerAdapter adapter;
        final int position;

        PageItemClickListener(EpisodePagerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The highlight is not moved here; it moves only when onEpisodeChange is called back.
            if (mOnEpisodeChangeListener != null) {
                mOnEpisodeChangeListener.onEpisodeChange(position);
            }
        }
    }
}
