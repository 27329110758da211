/*
 * Shows a TV series detail panel. onFinishInflate binds the child views and starts the panel in
 * the loading state. setProgramInfo fills in the title, year, up to two subtitle tabs and the
 * intro. It then hides the spinner, shows the action buttons and moves focus to play.
 * showErrorMessage replaces the spinner with a text message. Favourite state, playback progress
 * and tab click listeners are set separately. Methods that touch the tabs or buttons without a
 * null check need onFinishInflate to have run first.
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

/**
 * 连续剧播放项目.
 */
public class SoapDramaInfo extends ScaleLayoutParamsRelativeLayout {
    @SuppressWarnings("unused")
    private static final String TAG = "SoapDramaInfo";
    /**
     * All child view fields stay null until onFinishInflate binds them from the layout.
     */
    private ImageView mPoster;
    private TextView mTitle;
    private TextView mInfoText;
    private TextView mIntro;
    private LoadingView mLoadingView;
    private TextView mLoadingText;
    private TextView mSelBtn;
    private TextView mIntroBtn;
    private TextView mPlayBtn;

    private BookmarkBtn mFavBtn;
    private ProgramTabView mTab1;
    private ProgramTabView mTab2;
    private RecordFocusLinearLayout mControlBtnPanel;
    private VolumeProgressBar mProgramProgress;
    /**
     * No more than two subtitle rows are shown; FIRST_TAB and SECOND_TAB are their list indices.
     */
    private static final int MAX_TAB_SIZE = 2;
    private static final int FIRST_TAB = 0;
    private static final int SECOND_TAB = 1;
    private ImageView mVipTag;

    public SoapDramaInfo(Context context) {
        super(context);
    }

    public SoapDramaInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoapDramaInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPoster = (ImageView)findViewById(R.id.program_image);
        mTitle = (TextView)findViewById(R.id.program_title);
        mInfoText = (TextView)findViewById(R.id.program_info_text);
        mIntro = (TextView)findViewById(R.id.program_intro);
        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mLoadingText = (TextView)findViewById(R.id.loadding_text);
        mControlBtnPanel = (RecordFocusLinearLayout)
                    findViewById(R.id.control_panel);

        mFavBtn = (BookmarkBtn)findViewById(R.id.fav);
        mSelBtn = (TextView)findViewById(R.id.episode_selection);
        mIntroBtn = (TextView)findViewById(R.id.intro);
        mPlayBtn = (TextView)findViewById(R.id.play);
        mProgramProgress = (VolumeProgressBar)findViewById(R.id.program_progress);
        mVipTag = (ImageView)findViewById(R.id.vip_type);

        mProgramProgress.setOrientation(true);

        mTab1 = (ProgramTabView)findViewById(R.id.subtitle1);
        mTab2 = (ProgramTabView)findViewById(R.id.subtitle2);
        // The spinner stays on until setProgramInfo or showErrorMessage replaces it.
        showLoadingIcon(true);
    }

    /**
     * 设置节目包含的内容.
     * @param data
     */
    public void setProgramInfo(final Video data) {
        // data must not be null, because its fields are read directly.
        setTitle(data.title);
        setInfoText(data.year);
        // An empty or null list leaves both tabs untouched. One entry fills only mTab1. Two or
        // more fill both tabs, and later entries are ignored.
        if (data.subtitles != null && !data.subtitles.isEmpty()) {
            mTab1.setData(data.subtitles.get(FIRST_TAB));
            if (data.subtitles.size() >= MAX_TAB_SIZE) {
                mTab2.setData(data.subtitles.get(SECOND_TAB));
            }
        }
        setIntro(data.intro);
        showLoadingIcon(false);
        mLoadingText.setVisibility(View.GONE);
        mFavBtn.setVisibility(View.VISIBLE);
        mSelBtn.setVisibility(View.VISIBLE);
        mIntroBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
        // Focus moves to play only after the buttons are made visible. The poster is then made
        // unfocusable so it cannot take focus.
        mControlBtnPanel.resetFocusToView(mPlayBtn);
        mPoster.setFocusable(false);
        VipTagHelper.showVipTag(mVipTag, data, false);
    }

    /**
     * 显示loading.
     * @param show
     */
    public void showLoadingIcon(boolean show) {
        if (show) {
            mLoadingView.showLoading();
        } else {
            mLoadingView.hideLoading();
        }
    }

    /**
     * 显示异常
     * @param msg
     */
    public void showErrorMessage(String msg) {
        // Only the spinner is hidden here; the action buttons keep whatever visibility they had.
        mLoadingView.hideLoading();
        mLoadingText.setText(msg);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题.
     * @param title
     */
    public void setTitle(String title) {
        // An empty title leaves the previous text and visibility as they were; the view is made
        // visible only when text is set.
        final boolean valid = !StringUtil.isEmptyString(title)
                && mTitle != null;
        if (valid) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    /**
     * 设置详细信息.
     * @param text
     */
    public void setInfoText(String text) {
        final boolean valid = !StringUtil.isEmptyString(text)
                && mInfoText != null;
        if (valid) {
            // The text is wrapped in brackets, so a year of "2015" shows as "(2015)".
            mInfoText.setText(String.format("(%s)", text));
        }
    }

    /**
     * 设置内容说明.
     * @param text
     */
    public void setIntro(String text) {
        final boolean valid = !StringUtil.isEmptyString(text)
                && mIntro != null;
        if (valid) {
            mIntro.setText(text);
        }
    }

    /**
     * 设置是否收藏.
     * @param fav
     */
    public void setFaved(boolean fav) {
        if (mFavBtn != null) {
            // Both labels are reset on every call, so the button shows the right one for either
            // state.
            mFavBtn.setText(R.string.add_zhuiju, R.string.added_zhuiju);
            mFavBtn.setFaved(fav);
        }
    }

    /**
     * 设置监听器.
     * @param l
     */
    /** Told which artist of a subtitle row (by the row's action) was clicked. */
    public interface OnArtistItemClickListener {
        void onArtistItemClick(String artistType, int position);
    }

    /**
     * Adapts tab clicks into artist clicks by dropping the values list. The adapter is installed
     * on both tabs and replaces any listener set before.
     */
    public void setOnArtistItemClickListener(final OnArtistItemClickListener listener) {
        setOnTabItemClickListener(new ProgramTabView.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(String action, java.util.ArrayList<String> values, int pos) {
                listener.onArtistItemClick(action, pos);
            }
        });
    }

    /**
     * One listener serves both rows; action and pos tell them apart.
     */
    public void setOnTabItemClickListener(final ProgramTabView.OnTabItemClickListener l) {
        mTab1.setOnTabItemClickListener(l);
        mTab2.setOnTabItemClickListener(l);
    }

    public void setProgramProgress(long currentPosition, long totalDuration) {
        if (mProgramProgress != null) {
            // A position of zero, a duration of zero, or a position past the total hides the bar
            // and resets it to 0. INVISIBLE keeps the bar's layout space.
            if (currentPosition > 0 && totalDuration > 0
                    && currentPosition <= totalDuration) {
                // The multiplication by 100 is done in long before the cast. For example, 30000 of
                // 120000 gives 3000000 / 120000 = 25.
                int progressValue = (int) ((currentPosition * 100) / totalDuration);
                mProgramProgress.setProgress(progressValue);
                mProgramProgress.setVisibility(View.VISIBLE);
            } else {
                   mProgramProgress.setProgress(0);
                   mProgramProgress.setVisibility(View.INVISIBLE);
            }
        }
    }
}
