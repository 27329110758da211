/*
 * A program-detail panel that shows a loading spinner from inflation until data arrives.
 * setProgramInfo then fills in the title, year, intro, up to two subtitle tabs and the VIP tag,
 * reveals the favourite, intro and play buttons, and moves focus to play. If loading fails,
 * showErrorMessage replaces the spinner with text. Child views are looked up in onFinishInflate,
 * so the other methods rely on that having run. A tab click listener set here is shared by both
 * tabs, and setProgramProgress turns a time pair into a percentage bar.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class VarietyInfo extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "VarietyInfo";

    /**
     * Indices into the video's subtitles list. The second tab is filled only when the list holds
     * at least MAX_TAB_SIZE entries.
     */
    private static final int FIRST_TAB = 0;
    private static final int SECOND_TAB = 1;
    private static final int MAX_TAB_SIZE = 2;

    private ImageView mPoster;
    private ImageView mVipTag;
    private TextView mTitle;
    private TextView mInfoText;
    private TextView mIntro;
    private LoadingView mLoadingView;
    private TextView mLoadingText;
    private BookmarkBtn mFavBtn;
    private TextView mPlayBtn;
    private TextView mIntroBtn;
    private RecordFocusLinearLayout mControlBtnPanel;
    private ProgramTabView mTab1;
    private ProgramTabView mTab2;
    private VolumeProgressBar mProgramProgress;

    public VarietyInfo(Context context) {
        super(context);
    }

    public VarietyInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VarietyInfo(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lookups depend on these layout ids. A missing id yields null, which only the setters
        // with null checks tolerate.
        mPoster = (ImageView)findViewById(R.id.program_image);
        mTitle = (TextView)findViewById(R.id.program_title);
        mInfoText = (TextView) findViewById(R.id.program_info_text);
        mIntro = (TextView)findViewById(R.id.program_intro);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingText = (TextView) findViewById(R.id.loadding_text);

        mFavBtn = (BookmarkBtn) findViewById(R.id.fav);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mControlBtnPanel = (RecordFocusLinearLayout) findViewById(R.id.control_panel);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mProgramProgress = (VolumeProgressBar) findViewById(R.id.program_progress);
        mVipTag = (ImageView)findViewById(R.id.vip_type);
        mTab1 = (ProgramTabView) findViewById(R.id.subtitle1);
        mTab2 = (ProgramTabView) findViewById(R.id.subtitle2);
        mProgramProgress.setOrientation(true);
        // The spinner stays up until setProgramInfo or showErrorMessage hides it.
        showLoadingIcon(true);
    }

    /**
     * The title comes from title, the info text from year and the intro from intro. Empty
     * values keep whatever text is already shown.
     */
    public void setProgramInfo(Video channel) {
        setTitle(channel.title);
        setInfoText(channel.year);
        // With null or empty subtitles, both tabs keep their old data. With one entry, only the
        // first tab is set. Entries past the second are ignored.
        if (channel.subtitles != null && !channel.subtitles.isEmpty()) {
            mTab1.setData(channel.subtitles.get(FIRST_TAB));
            if (channel.subtitles.size() >= MAX_TAB_SIZE) {
                mTab2.setData(channel.subtitles.get(SECOND_TAB));
            }
        }
        setIntro(channel.intro);
        showLoadingIcon(false);
        mLoadingText.setVisibility(View.GONE);
        mFavBtn.setVisibility(VISIBLE);
        mIntroBtn.setVisibility(VISIBLE);
        mPlayBtn.setVisibility(VISIBLE);
        // Focus moves to the play button only after the buttons have just been made visible.
        mControlBtnPanel.resetFocusToView(mPlayBtn);
        mPoster.setFocusable(false);

        VipTagHelper.showVipTag(mVipTag, channel, false);
    }

    public void showLoadingIcon(boolean isShow) {
        if (isShow) {
            mLoadingView.showLoading();
        } else {
            mLoadingView.hideLoading();
        }
    }

    public void showErrorMessage(String text) {
        // Unlike setProgramInfo, this leaves the buttons' visibility unchanged.
        mLoadingView.hideLoading();
        mLoadingText.setText(text);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    public void setTitle(String name) {
        if (mTitle != null && !StringUtil.isEmptyString(name)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(name);
        }
    }

    public void setInfoText(String text) {
        if (mInfoText != null && !StringUtil.isEmptyString(text)) {
            // A year of "2015" is shown as "(2015)".
            mInfoText.setText(String.format("(%s)", text));
        }
    }

    public void setIntro(String s) {
        if (mIntro != null && !StringUtil.isEmptyString(s)) {
            mIntro.setText(s);
        }
    }

    public void initFavText(boolean isVariety) {
        // Picks the pair of texts the button shows before and after being faved: the add_fav pair
        // for variety, the add_zhuiju pair otherwise.
        if (isVariety) {
            mFavBtn.setText(R.string.add_fav, R.string.added_fav);
        } else {
            mFavBtn.setText(R.string.add_zhuiju, R.string.added_zhuiju);
        }
    }

    public void setFaved(boolean faved) {
        if (mFavBtn != null) {
            mFavBtn.setFaved(faved);
        }
    }

    /** Told which artist of a subtitle row (by the row's action) was clicked. */
    public interface ArtistItemClickListener {
        void onArtistItemClick(String artistType, int position);
    }

    public void setOnArtistItemClickListener(final ArtistItemClickListener listener) {
        // Drops the values list and forwards only the row's action and the position. This replaces
        // any listener set earlier on either tab.
        setOnTabItemClickListener(new ProgramTabView.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(String action, java.util.ArrayList<String> values, int pos) {
                listener.onArtistItemClick(action, pos);
            }
        });
    }

    public void setOnTabItemClickListener(ProgramTabView.OnTabItemClickListener listener) {
        // The same listener serves both tabs, so the action argument is what tells their clicks
        // apart.
        mTab1.setOnTabItemClickListener(listener);
        mTab2.setOnTabItemClickListener(listener);
    }

    public void setProgramProgress(long currentTime, long totalTime) {
        if (mProgramProgress != null) {
            // Nonpositive times, or a current time past the total, reset the bar to 0 and hide it.
            // INVISIBLE keeps its layout space.
            if (currentTime <= 0 || totalTime <= 0 || currentTime > totalTime) {
                mProgramProgress.setProgress(0);
                mProgramProgress.setVisibility(View.INVISIBLE);
            } else {
                // Multiplies before dividing in long arithmetic, so there is no early truncation.
                // For example, 30000 of 120000 gives 3000000 / 120000 = 25. The result always lies
                // between 0 and 100.
                int progress = (int) (currentTime * 100 / totalTime);
				mProgramProgress.setProgress(progress);
                mProgramProgress.setVisibility(View.VISIBLE);
            }
        }
    }
}
