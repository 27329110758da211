/*
 * Builds the live video player's options menu from a LiveVideoParams object: setData fills four
 * controls (picture ratio, video source, bookmark toggle and episode selector) after
 * onFinishInflate has looked up their views. Each control's change is forwarded to the one
 * registered OptionMenuChangeListener. Ratio choices come from two parallel static lists, where
 * one list position maps to both a screen mode and its label. Key events go to an external
 * OnKeyListener before the child views, and every touch also notifies that listener with a null
 * event. onDestroy cancels pending scrolls on the three ArrowViews.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parameter.ParameterAgent;

import com.alvilin.livevideo.R;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.api.impl.types.Source;
import com.alvilin.common.entity.livevideo.LiveVideoParams;
import com.alvilin.common.widget.ArrowView;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoMenuLayout extends LinearLayout {

    public static final String TAG = "OptionMenuLayout";

    public LiveVideoMenuLayout(Context context) {
        super(context);
    }
    
    public LiveVideoMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // bookmarked / not bookmarked icons
    private int[] mImageRes = {2131231049, 2131231075};
    
    /**
     * Current bookmark state; a click on the fav icon flips it, while onFavChanged or setData
     * overwrite it without a callback.
     */
    public boolean mIsBookmark;
    /**
     * The episode list and selected index are kept only when setData's episode type is 2, so that
     * showNotify can restore them.
     */
    private int mEpisodeIndex;
    private List<String> mEpisodeList;
    private ArrowView mProviderView; // 源
    private ArrowView mRatioView; // 画面
    private ArrowView mSelectEpisodeView;
    private LinearLayout mSelectEpisodeLayout;
    private TextView mSelectEpisodeTextView;
    private TextView mDescriptionView; // 收藏描述
    private ImageView mFavView; // 收藏
    private LinearLayout mFavLayout;

    /**
     * Screen modes passed to onRatioChange; position i pairs with label i in SCREEN_NOTICE, so
     * both lists must keep the same length and order.
     */
    static final ArrayList<Integer> SCREEN_MODES = new ArrayList<Integer>();
    
    static final ArrayList<String> SCREEN_NOTICE = new ArrayList<String>();

    static {
        SCREEN_MODES.add(0);
        SCREEN_MODES.add(1);
        SCREEN_MODES.add(2);
        SCREEN_MODES.add(3);
        SCREEN_MODES.add(4);
        
        // Labels are read through the application context when the class loads, so that context
        // must exist before this class is first used.
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_best_fit));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_4_3));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_16_9));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_full_screen));
        SCREEN_NOTICE.add(ApplicationInfo.getContext().getString(R.string.ratio_crop));
    }

    /**
     * Single receiver of menu changes; null is allowed, and then changes are only applied to the
     * views.
     */
    OptionMenuChangeListener mListener;

    public interface OptionMenuChangeListener {

        public void onRatioChange(int ratio, String ratioName);

        public void onFavChange(boolean bookmark);

        public void onProviderChange(int num);

        public void onEpisodeChange(int episodeNum);
    }

    /** The video play screen's listener: the menu's changes, and a decoder change. */
    public interface OptionMenuListener extends OptionMenuChangeListener {

        public void onDecoderChange(int decoder);
    }

    /**
     * Sets the state and icon from outside without calling onFavChange, so syncing from the caller
     * does not come back as a user change.
     */
    public void onFavChanged(boolean bookmark) {
        mIsBookmark = bookmark;
        mFavView.setImageResource(mIsBookmark ? mImageRes[0] : mImageRes[1]);
    }

    private class ProviderSelectListener implements ArrowView.OnIndexChangedListener {

        @Override
        public void onIndexChanged(ArrowView view, int num) {
            if (mListener != null) {
                mListener.onProviderChange(num);
            }
        }
    }

    private class RatioSelectListener implements ArrowView.OnIndexChangedListener {

        @Override
        public void onIndexChanged(ArrowView view, int num) {
            // The selected position picks both the mode and its label; for example, num 2 gives
            // mode 2 with the ratio_16_9 text.
            int ratio = SCREEN_MODES.get(num);
            if (mListener != null) {
                mListener.onRatioChange(ratio, SCREEN_NOTICE.get(num));
            }
        }
    }
    
    private class FavClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            addOrDelBookmark();
        }
    }

    private class EpisodeSelectListener implements ArrowView.OnIndexChangedListener {

        @Override
        public void onIndexChanged(ArrowView view, int num) {
            if (mListener != null) {
                mListener.onEpisodeChange(num);
            }
        }
    }

    private void initRatioView(int ratio) {
        // Preselects the position of the current mode; a mode that is not in the list falls back
        // to position 0.
        mRatioView.setItems(SCREEN_NOTICE, getRatioIndex(ratio));
        mRatioView.setListener(new RatioSelectListener());
    }

    private void initProviderView(List<Source> videoSources, int s) {
        Log.d("dev", "initProviderView");
        // An absent list or an out-of-range selection leaves the source view untouched and without
        // a listener.
        if ((videoSources == null) || (s >= videoSources.size()) || (s < 0)) {
            Log.v(TAG, "illegal argument in init video source");
            return;
        }
        List<String> sources = new ArrayList<String>();
        // Adds one label per source, in order, so the index reported to onProviderChange is the
        // position in videoSources.
        for (Source videoSourse : videoSources) {
            sources.add(providerWithDefinition(videoSourse));
        }
        mProviderView.enableDelayedMode();
        mProviderView.setItems(sources, s);
        mProviderView.setListener(new ProviderSelectListener());
    }

    private void initSelectEpisode(List<String> data, int s,
            boolean loading, int type) {
        // While loading, the whole episode row is hidden and the selector keeps its previous
        // items.
        if (!loading) {
            showSelectEpisode(true);
            mSelectEpisodeView
                    .enableDelayedMode();
            List<String> episode = new ArrayList<String>();
            switch (type) {
            // Types 0 and 1 show one fixed string resource as the only item, so the selection is
            // forced to 0.
            case 0:
                episode.add(getResources().getString(2131624511));
                s = 0;
                break;
            case 1:
                episode.add(getResources().getString(2131624512));
                s = 0;
                break;
            case 2:
                // Only this type uses the caller's list; it is kept by reference, together with
                // the index, for showNotify.
                episode = data;
                mEpisodeList = episode;
                mEpisodeIndex = s;
                break;
            default:
                // Any other type leaves the list empty with selection 0.
                s = 0;
                break;
            }
            mSelectEpisodeView.setItems(episode, s);
            mSelectEpisodeView
                    .setListener(new EpisodeSelectListener());

        } else {
            showSelectEpisode(false);
        }

    }

    private void showSelectEpisode(boolean isShow) {
        // The label and the selector row are shown or hidden together.
        int flag = isShow ? View.VISIBLE : View.GONE;
        mSelectEpisodeTextView.setVisibility(flag);
        mSelectEpisodeLayout.setVisibility(flag);
    }

    private String providerWithDefinition(Source videoSource) {
        return ParameterAgent.getDefinitionName(getContext(),
                videoSource.definition);
    }

    private void dismissMenuDelay() {
        onKey(null);
    }

    final boolean onKey(KeyEvent event) {
        // The external listener gets keyCode 0 and the event, which is null for touches; with no
        // listener set, nothing is consumed.
        return mOnKeyListener != null && mOnKeyListener.onKey(this, 0, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from the listener consumes the key before any child view sees it.
        return onKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches notify the listener with a null event but are never consumed here, so the child
        // views still receive them.
        onKey(null);
        return super.dispatchTouchEvent(ev);
    }

    private OnKeyListener mOnKeyListener;
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
    }

    final void addOrDelBookmark() {
        // Toggles, redraws, then reports the new state; for example, false becomes true, shows
        // mImageRes[0] and calls onFavChange(true).
        mIsBookmark = !mIsBookmark;
        mFavView.setImageResource(mIsBookmark?mImageRes[0]:mImageRes[1]);
        if (mListener != null) {
            mListener.onFavChange(mIsBookmark);
        }
    }
    
    public void showNotify() {
        // Reapplies what a type 2 initSelectEpisode stored, so that call must have happened first.
        mSelectEpisodeView.setItems(mEpisodeList, mEpisodeIndex);
    }

    private int getRatioIndex(int ratio) {
        // Linear search for the mode's position; ratio 3 returns 3, and a mode not in the list,
        // such as 7, returns 0.
        for (int index = 0; index < SCREEN_MODES.size(); index++) {
            if (ratio == SCREEN_MODES.get(index)) {
                return index;
            }
        }
        return 0;
    }
    
    @Override
    protected void onFinishInflate() {
        // Views are found only here, after inflation; every init method and onFavChanged rely on
        // these fields being set.
        super.onFinishInflate();
        // popup ratio
        mRatioView = (ArrowView) findViewById(R.id.ratio);
        // popup video providers
        mProviderView = (ArrowView) findViewById(R.id.source);
        // live video description
        mDescriptionView = (TextView) findViewById(R.id.description);
        // add or remove bookmark
        mFavView = (ImageView) findViewById(R.id.fav);
        // favorite LinearLayout View
        mFavLayout = (LinearLayout) findViewById(R.id.fav_layout);
        // popup select episode
        mSelectEpisodeTextView = (TextView) findViewById(R.id.select_episodes_description);
        mSelectEpisodeLayout = (LinearLayout) findViewById(R.id.episodes_layout);
        mSelectEpisodeView = (ArrowView) findViewById(R.id.episode_selector);
    }
    
    private void initFavButton(final boolean isBookmark, final boolean isLive,
            final boolean isBoth) {
        // Without isBoth the fav area is hidden and no click listener is attached, so the bookmark
        // cannot be toggled from this menu.
        if (!isBoth) {
            hideFavLayout();
            return;
        }
        // Only the description text differs between live and non-live content.
        if (isLive) {
            mDescriptionView
                    .setText(getContext().getString(R.string.dc_tv_fav));
        } else {
            mDescriptionView.setText(getContext().getString(
                    R.string.dc_fav));
        }
        mIsBookmark = isBookmark;
        mFavView.setImageResource(mIsBookmark ? mImageRes[0] : mImageRes[1]);
        mFavView.setOnClickListener(new FavClickListener());
    }

    private void hideFavLayout() {
        mFavView.setVisibility(View.GONE);
        mDescriptionView.setVisibility(View.GONE);
        findViewById(R.id.fav_layout).setVisibility(View.GONE);
    }
    
    public void setData(LiveVideoParams responseData) {
        // The mapping is: page is the ratio mode, hasMore the bookmark state, and loading both the
        // live flag and the episode loading flag. refreshing shows the fav area, items and total
        // give the sources and chosen source, and tags, pageSize and offset give the episodes,
        // chosen episode and episode type. A true loading therefore both hides the episode row and
        // selects the live fav text.
        initRatioView(responseData.page);
        initFavButton(responseData.hasMore, responseData.loading,
                responseData.refreshing);
        initProviderView(responseData.items,
                responseData.total);
        initSelectEpisode(responseData.tags,
                responseData.pageSize, responseData.loading,
                responseData.offset);
    }

    public void setOptionMenuDataChangeListener(OptionMenuChangeListener listener) {
        mListener = listener;
    }

    public void onDestroy() {
        // The null checks cover a call before inflation; each ArrowView is told to cancel its
        // pending scroll.
        if (mSelectEpisodeView != null) {
            mSelectEpisodeView.cancelPendingScroll();
        }
        if (mProviderView != null) {
            mProviderView.cancelPendingScroll();
        }
        if (mRatioView != null) {
            mRatioView.cancelPendingScroll();
        }
    }

}
