/*
 * A program detail panel that fills its child views from a Video and arranges the play and buy
 * buttons for it. onFinishInflate looks up every child view and shows the loading indicator, so
 * the other methods rely on it having run first. setProgramInfo fills the text and the subtitle
 * tabs and hides the loading state. It then uses VideoAccountCenter.findNonVipBid and the trailer
 * episodes to pick one of several button layouts, and it records the trailer case for hasTrailer.
 * Focus listeners on the buy and play buttons show their tag text only while that button holds
 * focus.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import app.display.scale.ScaleUtil;
import com.alvilin.critical.vip.VideoAccountCenter;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class MovieInfo extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "MovieInfo";

    /**
     * Indexes into video.subtitles for the two subtitle rows; no list entry past SECOND_TAB is
     * ever shown.
     */
    private static final int FIRST_TAB = 0;
    private static final int SECOND_TAB = 1;
    /**
     * A subtitles list must hold at least this many entries before the second tab gets data.
     */
    private static final int MAX_TAB_SIZE = 2;

    private ImageView mPoster;
    private TextView mTitle;
    private TextView mProduceYear;
    private TextView mIntro;

    private LoadingView mLoadingView;
    private TextView mLoadingText;

    private VolumeProgressBar mProgramProgress;
    private BookmarkBtn mFavBtn;
    private RelativeLayout mBuyLayout;
    private TextView mBuyBtn;
    private TextView mBuyTagText;
    private TextView mIntroBtn;

    private RecordFocusLinearLayout mControlBtnPanel;
    private RelativeLayout mPlayLayout;
    private TextView mPlayBtn;
    private TextView mPlayTagText;

    private TextView mRating;

    /**
     * Written only by setProgramInfo and read by hasTrailer, so it stays false until a video is
     * set.
     */
    private boolean mIsTrailer = false;
    private boolean mSetPlayTagText = false;
    private ImageView mVipTag;

    private ProgramTabView mTab1;
    private ProgramTabView mTab2;

    /**
     * Kept by every constructor because setRating needs it to open the font asset.
     */
    private Context mContext;

    public MovieInfo(Context context) {
        super(context);
        mContext = context;
    }

    public MovieInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MovieInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPoster = (ImageView) findViewById(R.id.program_image);
        mTitle = (TextView) findViewById(R.id.program_title);
        mProduceYear = (TextView) findViewById(R.id.program_produce_year);
        mIntro = (TextView) findViewById(R.id.program_intro);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingText = (TextView) findViewById(R.id.loadding_text);
        mFavBtn = (BookmarkBtn) findViewById(R.id.fav);

        mBuyLayout = (RelativeLayout) findViewById(R.id.buy_layout);
        mBuyBtn = (TextView) findViewById(R.id.buy_vip);
        mBuyTagText = (TextView) findViewById(R.id.buy_tag_text);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mControlBtnPanel = (RecordFocusLinearLayout) findViewById(R.id.control_panel);

        mPlayLayout = (RelativeLayout) findViewById(R.id.play_btn_layout);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mPlayTagText = (TextView) findViewById(R.id.play_tag_text);
        mRating = (TextView) findViewById(R.id.program_rating);
        mProgramProgress = (VolumeProgressBar) findViewById(R.id.program_progress);
        mProgramProgress.setOrientation(true);

        mVipTag = (ImageView) findViewById(R.id.vip_type);

        mTab1 = (ProgramTabView) findViewById(R.id.subtitle1);
        mTab2 = (ProgramTabView) findViewById(R.id.subtitle2);

        // The indicator stays visible until setProgramInfo or showErrorMessage hides it.
        showLoadingIcon(true);
    }

    /**
     * A null video is ignored, which leaves the loading indicator showing.
     */
    public void setProgramInfo(Video video) {
        if (video != null) {
            setTitle(video.title);
            setRating(video.rating);
            setProduceYear(video.year);

            // With a one-entry list only the first tab is filled, and the second keeps whatever
            // data it had before; with three entries the third is ignored.
            if (video.subtitles != null && !video.subtitles.isEmpty()) {
                mTab1.setData(video.subtitles.get(FIRST_TAB));
                if (video.subtitles.size() >= MAX_TAB_SIZE) {
                    mTab2.setData(video.subtitles.get(SECOND_TAB));
                }
            }

            setIntro(video.intro);

            showLoadingIcon(false);
            mLoadingText.setVisibility(View.GONE);

            // judge if the program has trailer
            ArrayList<Integer> bids = video.vipTypes;
            Log.d(TAG, "bids = " + bids);
            // A non-negative result selects the plain play layout. A negative result falls through
            // to the trailer or normal movie split below.
            int bid = VideoAccountCenter.findNonVipBid(bids);
            mFavBtn.setVisibility(View.VISIBLE);
            mIntroBtn.setVisibility(View.VISIBLE);
            // True only when trailerEpisodes is non-null and holds at least one entry.
            boolean hasPendingEpisodes = video.trailerEpisodes != null && video.trailerEpisodes.size() > 0;
            // This cast assumes the buy layout sits inside a LinearLayout; the margin changes
            // below are skipped when it has no layout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBuyLayout.getLayoutParams();
            Drawable drawable;
            if (bid >= 0) {
                drawable = getResources().getDrawable(R.drawable.ic_program_info_play);
                mIsTrailer = false;
                mBuyLayout.setVisibility(View.GONE);
                mBuyBtn.setOnFocusChangeListener(null);
                if (layoutParams != null) {
                    layoutParams.rightMargin = 0;
                    mBuyLayout.setLayoutParams(layoutParams);
                }
                mPlayBtn.setText(getResources().getString(R.string.play_video));
                mPlayBtn.setOnFocusChangeListener(null);
                mPlayTagText.setVisibility(View.INVISIBLE);
            } else if (bid >= 0) {
                drawable = null;
            } else {
                // The trailer layout needs both a negative bid and pending episodes; a negative
                // bid without episodes gets the normal play layout with an optional tag.
                if (hasPendingEpisodes) {
                    // trailer
                    drawable = getResources().getDrawable(R.drawable.ic_program_info_trailer);
                    mIsTrailer = true;
                    mBuyLayout.setVisibility(View.VISIBLE);
                    // The prompt text becomes the buy tag, and mBuyBtnFocusListener shows it only
                    // while the buy button is focused.
                    if (StringUtil.isNotEmpty(video.promptText)) {
                        // show the buy tag text while the buy button is focused
                        mBuyBtn.setOnFocusChangeListener(mBuyBtnFocusListener);
                        mBuyTagText.setText(video.promptText);
                    } else {
                        // hide the buy tag text
                        mBuyBtn.setOnFocusChangeListener(null);
                        mBuyTagText.setVisibility(View.INVISIBLE);
                    }
                    if (layoutParams != null) {
                        // The scaled margin opens a gap between the visible buy button and the
                        // play button; the other branches reset it to zero.
                        layoutParams.rightMargin = ScaleUtil.scale(getResources()
                                .getDimensionPixelSize(R.dimen.dip_13));
                        mBuyLayout.setLayoutParams(layoutParams);
                    }
                    mPlayBtn.setText(getResources().getString(R.string.play_trailer));
                    mPlayBtn.setOnFocusChangeListener(null);
                    mPlayTagText.setVisibility(View.INVISIBLE);
                } else {
                    // normal movie
                    drawable = getResources().getDrawable(R.drawable.ic_program_info_play);
                    mIsTrailer = false;
                    mBuyLayout.setVisibility(View.GONE);
                    if (layoutParams != null) {
                        layoutParams.rightMargin = 0;
                        mBuyLayout.setLayoutParams(layoutParams);
                    }
                    mBuyBtn.setOnFocusChangeListener(null);
                    mBuyTagText.setVisibility(View.GONE);
                    mPlayBtn.setText(getResources().getString(R.string.play_video));

                    // Here the prompt text goes on the play button instead. Its listener checks
                    // the bids again each time focus changes.
                    if (StringUtil.isNotEmpty(video.promptText)) {
                        mPlayTagText.setText(video.promptText);
                        mPlayBtn.setOnFocusChangeListener(new PlayBtnFocusListener(bids));
                        mSetPlayTagText = true;
                    } else {
                        mPlayBtn.setOnFocusChangeListener(null);
                        mPlayTagText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // setCompoundDrawables uses the drawable's current bounds rather than its intrinsic
            // size, so the drawable goes through ScaleUtil.scale first.
            if (drawable != null) {
                // ScaleUtil.scale must run before setCompoundDrawables, or the icon is drawn with
                // bounds that have not been set.
                ScaleUtil.scale(drawable);
                mPlayBtn.setCompoundDrawables(drawable, null, null, null);
                mPlayBtn.setCompoundDrawablePadding(ScaleUtil.scale(getResources()
                        .getDimensionPixelSize(R.dimen.pi_button_drawable_padding)));
            }

            // Focus goes back to the play button after the buttons are shown, hidden or
            // relabelled.
            mControlBtnPanel.resetFocusToView(mPlayBtn);

            // make backgroud view can not focus
            mPoster.setFocusable(false);

            VipTagHelper.showVipTag(mVipTag, video, false);
        }
    }

    public boolean hasTrailer() {
        return mIsTrailer;
    }

    /**
     * Only switches the LoadingView; the loading text is left as it is.
     */
    public void showLoadingIcon(boolean show) {
        if (show) {
            mLoadingView.showLoading();
        } else {
            mLoadingView.hideLoading();
        }
    }

    /**
     * The message stays visible until the next setProgramInfo hides the loading text.
     */
    public void showErrorMessage(String msg) {
        mLoadingView.hideLoading();
        mLoadingText.setText(msg);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    /**
     * An empty title leaves the previous text and visibility untouched.
     */
    public void setTitle(String title) {
        if (mTitle != null && !StringUtil.isEmptyString(title)) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
        }
    }

    /**
     * The font asset is loaded again on every call. A rating below 0.01 counts as absent and hides
     * the view; 8.0f is shown as "8.0".
     */
    public void setRating(float rating) {
        if (mRating != null && mContext != null) {
            Typeface tf = Typeface.createFromAsset(
                    mContext.getAssets(), "fonts/Helvetica Neue CE 35 Thin.ttf");
            mRating.setTypeface(tf);
            if (rating < 0.01f) {
                mRating.setVisibility(View.INVISIBLE);
            } else {
                mRating.setText(String.format("%1.1f", rating));
                mRating.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setProduceYear(String year) {
        if (mProduceYear != null && !StringUtil.isEmptyString(year)) {
            // The year is shown wrapped in parentheses; an empty year leaves the old text in
            // place.
            mProduceYear.setText(String.format("(%s)", year));
        }
    }

    public void setIntro(String intro) {
        if (mIntro != null && !StringUtil.isEmptyString(intro)) {
            mIntro.setText(intro);
        }
    }

    /**
     * Passes the state to the bookmark button only; nothing here reads it back.
     */
    public void setFaved(boolean fav) {
        if (mFavBtn != null) {
            mFavBtn.setFaved(fav);
        }
    }

    /** Told which artist of a subtitle row (by the row's action) was clicked. */
    public interface ArtistClickListener {
        void onArtistItemClick(String artistType, int position);
    }

    /**
     * Adapts the tab listener by passing the row's action as the artist type along with the
     * position, and drops the values list.
     */
    public void setOnArtistItemClickListener(final ArtistClickListener listener) {
        setOnTabItemClickListener(new ProgramTabView.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(String action, java.util.ArrayList<String> values, int pos) {
                listener.onArtistItemClick(action, pos);
            }
        });
    }

    /**
     * One listener instance is shared by both subtitle tabs, so it tells them apart only by the
     * action string.
     */
    public void setOnTabItemClickListener(ProgramTabView.OnTabItemClickListener listener) {
        mTab1.setOnTabItemClickListener(listener);
        mTab2.setOnTabItemClickListener(listener);
    }

    /**
     * The percentage comes from long arithmetic before the cast, so a large position cannot
     * overflow; position 30 with duration 120 gives 3000 / 120 = 25. A zero or negative value, or
     * a position past the duration, resets the bar to 0 and hides it.
     */
    public void setProgramProgress(long position, long duration) {
        if (mProgramProgress != null) {
            if (position > 0 && duration > 0 && position <= duration) {
                int val = (int) (position * 100 / duration);
                mProgramProgress.setProgress(val);
                mProgramProgress.setVisibility(VISIBLE);
            } else {
                mProgramProgress.setProgress(0);
                mProgramProgress.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Holds the bids from the last setProgramInfo so the play tag can be decided again at focus
     * time.
     */
    private final class PlayBtnFocusListener implements View.OnFocusChangeListener {

        private final List<Integer> bids;

        public PlayBtnFocusListener(List<Integer> bids) {
            this.bids = bids;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {

            int bid = VideoAccountCenter.findNonVipBid(bids);

            LogUtil.d(TAG, "play btn focus:" + hasFocus + ". bid:" + bid);

            // The tag appears only while the button is focused and findNonVipBid still returns a
            // negative value; otherwise it stays hidden.
            if (hasFocus && bid < 0) {
                mPlayTagText.setVisibility(View.VISIBLE);
            } else {
                mPlayTagText.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Attached only in the trailer branch when prompt text exists; otherwise the buy button has no
     * focus listener.
     */
    private View.OnFocusChangeListener mBuyBtnFocusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (mBuyTagText != null) {
                mBuyTagText.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };
}
