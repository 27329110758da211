/*
 * A detail panel for a video program that starts out loading and then shows either the program's
 * details or an error. onFinishInflate looks up the child views from the inflated layout and
 * starts the loading spinner. setProgramInfo fills in the title, year, up to two subtitle tabs and
 * the intro, hides the loading indicator and text, reveals the action buttons and moves focus to
 * play. showErrorMessage is the other way out of loading, replacing the spinner with a text
 * message. Separate setters handle bookmark state, tab click listeners and a watched-progress bar.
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

public class CartoonInfo extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "CartoonInfo";
    
    private ImageView mPoster;
    private TextView mTitle;
    private TextView mInfoText;
    private TextView mIntro;
    private LoadingView mLoadingView;
    private TextView mLoadingText;
    private BookmarkBtn mFavBtn;
    private TextView mPlayBtn;
    private TextView mSelBtn;
    private TextView mIntroBtn;
    private ProgramTabView mTab1;
    private ProgramTabView mTab2;
    /**
     * FIRST_TAB and SECOND_TAB are indexes into video.subtitles, and MAX_TAB_SIZE is the list size
     * needed before the second tab gets data.
     */
    private final static int FIRST_TAB = 0;
    private final static int SECOND_TAB = 1;
    private final static int MAX_TAB_SIZE = 2;
    private RecordFocusLinearLayout mControlBtnPanel;
    private VolumeProgressBar mProgramProgress;
    private ImageView mVipTag;

    public CartoonInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CartoonInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartoonInfo(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mPoster = (ImageView) findViewById(R.id.program_image);
        mTitle = (TextView) findViewById(R.id.program_title);
        mInfoText = (TextView) findViewById(R.id.program_info_text);
        mIntro = (TextView) findViewById(R.id.program_intro);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingText = (TextView) findViewById(R.id.loadding_text);
        mFavBtn = (BookmarkBtn) findViewById(R.id.fav);
        mSelBtn = (TextView) findViewById(R.id.episode_selection);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mControlBtnPanel = (RecordFocusLinearLayout) findViewById(R.id.control_panel);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mProgramProgress = (VolumeProgressBar) findViewById(R.id.program_progress);
        mProgramProgress.setOrientation(true);
        mVipTag = (ImageView) findViewById(R.id.vip_type);
        
        mTab1 = (ProgramTabView)findViewById(R.id.subtitle1);
        mTab2 = (ProgramTabView)findViewById(R.id.subtitle2);
        
        // The spinner starts as soon as the layout is inflated, so the panel looks like it is
        // loading until setProgramInfo or showErrorMessage is called.
        showLoadingIcon(true);
    }
    
    public void setProgramInfo(Video video) {
        setTitle(video.title);
        setInfoText(video.year);
        
        // With a null or empty list neither tab is set, and with a single entry only mTab1 gets
        // data, so mTab2 keeps whatever it held before.
        if (video.subtitles != null && !video.subtitles.isEmpty()) {
            mTab1.setData(video.subtitles.get(FIRST_TAB));
            if (video.subtitles.size() >= MAX_TAB_SIZE) {
                mTab2.setData(video.subtitles.get(SECOND_TAB));
            }
        }
        setIntro(video.intro);
        // Hiding the spinner and the loading text clears both the loading state and any error
        // shown earlier by showErrorMessage.
        showLoadingIcon(false);
        mLoadingText.setVisibility(View.GONE);
        mFavBtn.setVisibility(View.VISIBLE);
        mSelBtn.setVisibility(View.VISIBLE);
        mIntroBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
        // Focus is moved only after the buttons are made visible above.
        mControlBtnPanel.resetFocusToView(mPlayBtn);
        mPoster.setFocusable(false);
        VipTagHelper.showVipTag(mVipTag, video, false);
    }

    public void showLoadingIcon(boolean show) {
        if (show) {
            mLoadingView.showLoading();
        } else {
            mLoadingView.hideLoading();
        }
    }
    
    public void showErrorMessage(String error) {
        mLoadingView.hideLoading();
        mLoadingText.setText(error);
        mLoadingText.setVisibility(View.VISIBLE);
    }
    
    public void setTitle(String title) {
        // An empty title leaves the earlier text and visibility as they were.
        if (mTitle != null && !StringUtil.isEmptyString(title)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }
    
    public void setInfoText(String year) {
        if (mInfoText != null && !StringUtil.isEmptyString(year)) {
            // The year is wrapped in parentheses, so "2015" is shown as "(2015)".
            mInfoText.setText(String.format("(%s)", year));
        }
    }

    public void setIntro(String intro) {
        if (mIntro != null && !StringUtil.isEmptyString(intro)) {
            mIntro.setText(intro);
        }
    }

    public void setFaved(boolean faved) {
        if (mFavBtn != null) {
            mFavBtn.setText(R.string.add_zhuiju, R.string.added_zhuiju);
            mFavBtn.setFaved(faved);
        }
    }
    
    /**
     * Both tabs share one listener, and this must be called after onFinishInflate, because mTab1
     * and mTab2 are only assigned there.
     */
    public void setOnTabItemClickListener(ProgramTabView.OnTabItemClickListener l) {
        mTab1.setOnTabItemClickListener(l);
        mTab2.setOnTabItemClickListener(l);
    }
    
    public void setProgramProgress(long uTime, long tTime) {
    	if(mProgramProgress != null){
    		// For example, uTime 30 and tTime 120 give 30 * 100 / 120 = 25 percent. Multiplying
    		// before dividing keeps integer division from rounding every partial value down to 0.
    		// A zero or negative time, or a uTime past tTime, resets the bar and hides it with
    		// INVISIBLE, which keeps its space in the layout.
    		if (uTime > 0 && tTime > 0 && uTime <= tTime) {
    			mProgramProgress.setProgress((int)(uTime * 100 / tTime));
    			mProgramProgress.setVisibility(View.VISIBLE);
    		}else {
    			mProgramProgress.setProgress(0);
    			mProgramProgress.setVisibility(View.INVISIBLE);
    		}
    	}
    }
}
