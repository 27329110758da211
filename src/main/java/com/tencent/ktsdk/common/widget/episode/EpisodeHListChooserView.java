/*
 * Builds a paged, horizontal episode chooser from an inflated layout holding a PageHListView, left
 * and right page arrows and a PromptRelativeLayout. setVideoList picks a number-style or
 * text-style adapter from the first title, loads the videos, restores the current index and, on
 * first load, seeks to the playing video id. Focus and selection changes move the prompt over the
 * selected item's centre, using the ViewHolder tag written by EpisodeNumChooserAdapter. Item
 * clicks are turned from page-relative into absolute positions before reaching
 * EpisodeChooseCallback. Arrow clicks page the adapter, and onScroll shows only the arrows that
 * lead to an existing page.
 */
package com.tencent.ktsdk.common.widget.episode;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.model.BaseVideoItem;
import com.tencent.ktsdk.common.model.Video;
import com.tencent.ktsdk.common.widget.AbsHListView;
import android.widget.AdapterView;
import com.tencent.ktsdk.common.widget.PageHListView;
import com.tencent.ktsdk.common.widget.PromptRelativeLayout;

import java.util.ArrayList;

public class EpisodeHListChooserView extends RelativeLayout implements AdapterView.OnItemSelectedListener,
        AbsHListView.OnScrollListener {
    /**
     * View-type codes returned by getViewType: NUM when the first of several titles is all digits,
     * TEXT in every other case.
     */
    public static final int BOTTOMVIEW_MULTIEPISODE_NUM_TYPE = 1;
    public static final int BOTTOMVIEW_MULTIEPISODE_TEXT_TYPE = 2;

    private Context mContext = null;

    private PageHListView mCurListView = null;
    /**
     * Adapter bound to the list; written only by setAdapter, and required by the private
     * setVideoList and by getAdapter.
     */
    private EpisodeBaseAdapter mDataAdapter = null;
    private AdapterView.OnItemClickListener mHItemClickListener = null;
    private float mItemDividerWidth = 0f;
    private boolean mIsShowArrow = true;
    private boolean hasEpisode = false;
    private boolean hasOneEpisode = false;
    private ImageView arrowLeftView = null;
    private ImageView arrowRightView = null;
    private PromptRelativeLayout mPromptLayout;

    private ArrayList<? extends BaseVideoItem> mVideos;
    /**
     * Absolute index into mVideos of the playing episode; -1 until onPlayVideo sets it.
     */
    private int mCurrentIndex = -1;
    private int mCurrentViewType = BOTTOMVIEW_MULTIEPISODE_TEXT_TYPE;
    /**
     * Set only by addViews, which passes the same object to setAdapter. Paging checks, click
     * translation and the page size in setSelectionInt read this field.
     */
    private EpisodeBaseAdapter mAdapter = null;
    private EpisodeChooseCallback mEpisedeChooseListener = null;

    private EpisodeItemOnSelected mEpisodeItemOnselected = null;

    public EpisodeHListChooserView(Context context) {
        this(context, null);
    }

    public EpisodeHListChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpisodeHListChooserView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
        // Runs after initViews has created mCurListView, so it installs a click listener on the
        // list again and records it in mHItemClickListener.
        setOnItemClickListener(new ListViewItemClickListener());
    }

    private void initViews() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(ResHelper.getLayoutResIDByName(mContext, "kttv_common_template_episode_hlist_layout"), this, true);

        mCurListView = (PageHListView) this.findViewById(ResHelper.getIdResIDByName(mContext, "episode_list"));

        arrowLeftView = (ImageView) this.findViewById(ResHelper.getIdResIDByName(mContext, "player_menu_episode_arrow_left"));
        // Previous page: moves the adapter back one page, selects that page's last slot (pageSize
        // - 1), then shows the prompt and focuses the list.
        arrowLeftView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDataAdapter != null && mDataAdapter.hasPrevPage()) {
                    mDataAdapter.pageUp();
                    mCurListView.setSelection(mDataAdapter.getPageSize() - 1);
                    focusChanged(true, mCurListView);
                    mCurListView.requestFocus();
                }

            }
        });

        arrowRightView = (ImageView) this.findViewById(ResHelper.getIdResIDByName(mContext, "player_menu_episode_arrow_right"));
        arrowRightView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next page: advances the adapter and selects slot 0 of the new page.
                if (mDataAdapter != null && mDataAdapter.hasNextPage()) {
                    mDataAdapter.pageDown();
                    mCurListView.setSelection(0);
                    focusChanged(true, mCurListView);
                    mCurListView.requestFocus();
                }
            }
        });

        mPromptLayout = (PromptRelativeLayout) findViewById(ResHelper.getIdResIDByName(mContext, "player_menu_episode_prompt"));

        mCurListView.setOnItemClickListener(new ListViewItemClickListener());
        mCurListView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusChanged(hasFocus, (PageHListView) v);
            }
        });
        mCurListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moves the prompt first, then forwards to the outer onItemSelected, which only
                // reports while the list has focus.
                changeLocationAndText(view);
                EpisodeHListChooserView.this.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (mIsShowArrow) {
            mCurListView.setOnScrollListener(this);
        } else {
            arrowLeftView.setVisibility(View.INVISIBLE);
            arrowRightView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Requires setAdapter to have bound an adapter, otherwise it throws IllegalStateException; the
     * public setVideoList calls it right after addViews.
     */
    private void setVideoList(
            ArrayList<? extends BaseVideoItem> items) {
        if (mDataAdapter == null) {
            throw new IllegalStateException("please bind adpter first");
        }
        mDataAdapter.setVideoList(items);
        mDataAdapter.notifyDataSetChanged();
    }

    /**
     * A null adapter clears the list without selecting anything. Otherwise the absolute selection
     * maps to a slot on the page: selection 17 with a page size of 14 gives slot 3.
     */
    public void setAdapter(EpisodeBaseAdapter adapter) {
        mDataAdapter = adapter;
        mCurListView.setAdapter(mDataAdapter);
        if (adapter != null) {
            mCurListView.setSelection(adapter.getSelection() % adapter.getPageSize());
        }
    }

    public EpisodeBaseAdapter getAdapter() {
        if (mDataAdapter == null) {
            throw new IllegalStateException("please bind adpter first");
        }
        return mDataAdapter;
    }

    /**
     * Takes an absolute index: the list gets the slot within the page, while the adapter stores
     * the absolute value for its playing style. It reads the page size from mAdapter, so addViews
     * must have run. An index of -1 gives slot -1, because Java's remainder keeps the sign.
     */
    private void setSelectionInt(int selectedPos) {
        mCurListView.setSelectionInt(selectedPos % mAdapter.getPageSize());
        if (mDataAdapter != null) {
            mDataAdapter.setSelection(selectedPos);
            mDataAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        mHItemClickListener = clickListener;
        if (mCurListView != null) {
            mCurListView.setOnItemClickListener(mHItemClickListener);
        }
    }

    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
    }

    /**
     * Ignores the scroll arguments and derives both arrows from the adapter's page position:
     * neither arrow on a single page, right only on the first page, left only on the last, and
     * both in between.
     */
    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mAdapter != null) {
            if (!mAdapter.hasNextPage() && !mAdapter.hasPrevPage()) {
                arrowLeftView.setVisibility(View.INVISIBLE);
                arrowRightView.setVisibility(View.INVISIBLE);
            } else if (!mAdapter.hasPrevPage()) {
                arrowLeftView.setVisibility(View.INVISIBLE);
                arrowRightView.setVisibility(View.VISIBLE);
            } else if (!mAdapter.hasNextPage()) {
                arrowLeftView.setVisibility(View.VISIBLE);
                arrowRightView.setVisibility(View.INVISIBLE);
            } else {
                arrowLeftView.setVisibility(View.VISIBLE);
                arrowRightView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setEpisodeNumOnSelected(EpisodeItemOnSelected episodeNumSel) {
        this.mEpisodeItemOnselected = episodeNumSel;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // position is page-relative, and it is reported only when the list itself is focused, so
        // selection changes made while the list is unfocused go unreported.
        if (mCurListView.isFocused() && mEpisodeItemOnselected != null) {
            mEpisodeItemOnselected.onselected(position);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setEpisodeOnKeyListner(OnKeyListener onKeyListener) {
        if (mCurListView != null) {
            mCurListView.setMyOnKeyListener(onKeyListener);
        }
    }

    /**
     * Turns a page-relative click into an absolute index: page 2 with a page size of 14 and
     * position 3 gives 31. Nothing happens unless both mAdapter and the callback are set.
     */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            if (mAdapter != null && mEpisedeChooseListener != null) {
                int realPosition = mAdapter.getPageIndex() * mAdapter.getPageSize()
                        + position;
                mEpisedeChooseListener.onItemOnClick(parent, view, realPosition, id);
                mCurListView.setSelection(position);
            }
        }
    }

    /**
     * The local variable shadows the field, so the field is left alone. A null list or a single
     * video always gives TEXT.
     */
    private int getViewType(ArrayList<Video> videos) {
        int mCurrentViewType = BOTTOMVIEW_MULTIEPISODE_TEXT_TYPE;
        if (null != videos && videos.size() > 1) {
            String title = videos.get(0).title;
            if (isDigits(title)) {
                mCurrentViewType = BOTTOMVIEW_MULTIEPISODE_NUM_TYPE;
            }
        }
        return mCurrentViewType;
    }

    /**
     * Returns false for null or empty input and at the first non-digit; Character.isDigit also
     * accepts non-ASCII Unicode digits.
     */
    private boolean isDigits(String str) {
        boolean isDigits = false;
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return isDigits;
                }
            }
            isDigits = true;
        }
        return isDigits;
    }

    /**
     * Ignored when no videos are loaded or the id is empty; otherwise it selects the matching
     * episode and moves the prompt to it.
     */
    public void onPlayVideo(String videoId) {
        if (mVideos != null && !mVideos.isEmpty() && !TextUtils.isEmpty(videoId)) {
            int pos = getPosition(videoId);
            mCurrentIndex = pos;
            setSelectionInt(mCurrentIndex);
            changeLocationAndText(mCurListView);
        }
    }

    /**
     * Returns the first index whose vid equals videoId, or 0 when none matches, so an unknown id
     * selects the first episode.
     */
    private int getPosition(String videoId) {
        int pos = 0;
        for (int i = 0; i < mVideos.size(); i++) {
            if (mVideos.get(i).vid.equals(videoId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Creates a fresh adapter on every call and binds it, replacing the previous one; only the
     * text adapter receives the view type.
     */
    private void addViews() {
        switch (mCurrentViewType) {
            case BOTTOMVIEW_MULTIEPISODE_NUM_TYPE:
                mAdapter = new EpisodeNumChooserAdapter(mContext);
                setAdapter(mAdapter);
                break;
            case BOTTOMVIEW_MULTIEPISODE_TEXT_TYPE:
                mAdapter = new EpisodeProgramChooserAdapter(mContext, mCurrentViewType);
                setAdapter(mAdapter);
                break;
        }
    }

    public int getCurrentViewType() {
        return mCurrentViewType;
    }

    public void setEpisedeChooseListener(EpisodeChooseCallback episedeChooseListener) {
        mEpisedeChooseListener = episedeChooseListener;
    }

    public void setHasEpisode(boolean hasEpisode) {
        this.hasEpisode = hasEpisode;
    }

    /**
     * 判断是否有分集
     */
    public boolean hasEpisode() {
        return hasEpisode;
    }

    public boolean hasOneEpisode() {
        return hasOneEpisode;
    }

    public interface DisappearListener {
        void autoDisappear();

        void makeDisappear();
    }

    public interface EpisodeItemOnSelected {
        void onselected(int position);
    }

    /**
     * Gaining focus places the prompt over the currently selected item; losing focus hides it.
     */
    protected void focusChanged(boolean gainFocus, PageHListView view) {
        if (gainFocus) {
            changeLocationAndText(view);
        } else {
            mPromptLayout.showPromptView(false);
        }
    }

    private void changeLocationAndText(PageHListView view) {
        if (view != null) {
            View selectView = view.getSelectedView();
            changeLocationAndText(selectView);
        }
    }

    /**
     * A prompt is shown only for items whose tag is an EpisodeNumChooserAdapter.ViewHolder. x is
     * the midpoint of the item's left and right edges within the list: left 200 and right 280 give
     * 240.
     */
    private void changeLocationAndText(View view) {
        if (view != null) {
            Object object = view.getTag();
            if (object != null && object instanceof EpisodeNumChooserAdapter.ViewHolder) {
                EpisodeNumChooserAdapter.ViewHolder holder = (EpisodeNumChooserAdapter.ViewHolder) object;
                mPromptLayout.changeLocationAndText((view.getLeft() + view.getRight()) / 2, holder.mPrompt);
            } else {
                mPromptLayout.showPromptView(false);
            }
        }
    }

    /**
     * The listener, view type and list are stored even when the list is null or empty. In that
     * case the previous adapter and both flags are kept. hasOneEpisode is only ever set to true
     * here and never reset.
     */
    public void setVideoList(String coverId, String videoId, ArrayList<Video> videos, EpisodeChooseCallback episedeChooseListener) {
        setEpisedeChooseListener(episedeChooseListener);
        mCurrentViewType = getViewType(videos);
        this.mVideos = videos;

        if (videos != null && !videos.isEmpty()) {
            addViews();
            setVideoList(videos);
            setSelectionInt(mCurrentIndex);
            hasEpisode = true;
            if (videos.size() == 1) {
                hasOneEpisode = true;
            }
            // Seeks to videoId only while mCurrentIndex is still -1, so a later call keeps the
            // earlier index even when the id differs.
            if (!TextUtils.isEmpty(videoId) && mCurrentIndex == -1) {
                onPlayVideo(videoId);
            }
        }
    }

    public interface EpisodeChooseCallback {
        void onItemOnClick(AdapterView<?> parent, View view, int position, long id);

        void onEpisedeListLoaded(
                ArrayList<? extends BaseVideoItem> videos);
    }


}
