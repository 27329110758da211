/*
 * Shows one live program in a RecyclerView row and animates the row on focus and click.
 * setItemData binds every view from a ProgramInfo and stores it in mProgram. notifyChangeData
 * rebinds fully only when it gets a different object; otherwise it refreshes just the
 * time-dependent parts through notifyChangeLiveInfo. Each view setter catches its own exceptions,
 * so one failing view doesn't stop the rest. On focus the row zooms about its center and shifts
 * the visible progress bar and info text by a small scaled offset; on focus loss it zooms back and
 * passes 0 instead.
 */
package com.alvilin.livevideo.adapter.holder;

import app.display.scale.ScaleUtil;
import app.time.TimeService;
import app.ui.util.TranslateUtil;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.liveprogram.model.ProgramInfo;

/** 直播节目单holder */
public class LiveProgramHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnFocusChangeListener {
    private final static String TAG = "LiveProgramHolder";

    /**
     * Last bound program. updatePlayIcon reads it instead of its argument, and notifyChangeData
     * compares it by reference, so it must be assigned before the setters run.
     */
    private ProgramInfo mProgram;

    private ImageView mPosterView;
    private ImageView mTagView;
    private TextView mInfoText;
    private ProgressBar mProgressBar;
    private ImageView mPlayView;
    private TextView mDescText;
    private MarqueeTextView mTitleText;

    private ScaleAnimation mZoomOutAnimation;
    private ScaleAnimation mZoomInAnimation;

    /**
     * Passed to TranslateUtil.translate as -TWO_PIXELS while the row has focus; ScaleUtil scales
     * the value to the display.
     */
    private int TWO_PIXELS = ScaleUtil.scale(1);
    /**
     * Bottom margin given to the info text while the progress bar is shown, which places the text
     * above the bar.
     */
    private int H_PROGRESS = ScaleUtil.scale(4);

    /**
     * Focus zoom factor: a 300-pixel-wide row grows to about 332 pixels (300 × 1.106 = 331.8),
     * scaled about its center.
     */
    private static final float SCALE_RATIO = 1.106f;

    /**
     * The holder is its own click and focus listener (the list reports item clicks and selection). When itemView is null, every view field
     * stays null.
     */
    public LiveProgramHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            mPosterView = (ImageView)itemView.findViewById(R.id.poster);
            mTagView = (ImageView)itemView.findViewById(R.id.tag_time);
            mInfoText = (TextView)itemView.findViewById(R.id.live_info);
            mProgressBar = (ProgressBar)itemView.findViewById(R.id.progress);
            mPlayView = (ImageView)itemView.findViewById(R.id.play);
            mTitleText = (MarqueeTextView)itemView.findViewById(R.id.title);
            mDescText = (TextView)itemView.findViewById(R.id.desc);
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }
    }

    private void doAnim(boolean isFocus) {
        // -1 is RecyclerView.NO_POSITION: the holder is not bound to an adapter item, so no
        // animation is started.
        if (getAdapterPosition() == -1) {
            return;
        }
        if (isFocus) {
            // The offset is applied before the zoom starts; on focus loss 0 is passed instead of
            // the negative offset.
            offsetLiveInfoAndProgressBar(-TWO_PIXELS);
            itemView.startAnimation(mZoomInAnimation);
        } else {
            offsetLiveInfoAndProgressBar(0);
            itemView.startAnimation(mZoomOutAnimation);
        }
    }

    private void initAnim() {
        // Built once and then reused; both are rebuilt if either is missing. Fill-after keeps the
        // final scale, so a focused row stays enlarged until the zoom-out runs.
        if (mZoomOutAnimation == null || mZoomInAnimation == null) {
            mZoomOutAnimation = new ScaleAnimation(
                    SCALE_RATIO, 1.0f, SCALE_RATIO, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mZoomOutAnimation.setDuration(120);
            mZoomOutAnimation.setFillAfter(true);
            mZoomOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            mZoomInAnimation = new ScaleAnimation(
                    1.0f, SCALE_RATIO, 1.0f, SCALE_RATIO,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mZoomInAnimation.setDuration(150);
            mZoomInAnimation.setFillAfter(true);
            mZoomInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    private void offsetLiveInfoAndProgressBar(final int offsetY) {
        // Only visible views are moved, so a view hidden at focus time keeps its position. Both
        // views are used without a null check; onFocusChange reaches this code only when itemView
        // was non-null.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            TranslateUtil.translate(mProgressBar, offsetY);
        }
        if (mInfoText.getVisibility() == View.VISIBLE) {
            TranslateUtil.translate(mInfoText, offsetY);
        }
    }

    /**
     * Asks the row to take focus and returns the result of View.requestFocus, or false when there
     * is no item view.
     */
    public boolean focused() {
        if (itemView != null) {
            return itemView.requestFocus();
        }
        return false;
    }

    private void setDesc(final String desc) {
        try {
            // A null, empty or whitespace-only description hides the text with INVISIBLE, which
            // keeps its layout space. For example, "  " trims to length 0.
            if (desc == null || desc.trim().length() <= 0) {
                mDescText.setVisibility(View.INVISIBLE);
            } else {
                mDescText.setText(desc);
                mDescText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLiveInfo(final boolean isOnAir, final String startTime, final String remark) {
        try {
            // Upcoming programs show their start time. On-air programs show the remark, or hide
            // the text when the remark is empty.
            if (! isOnAir) {
                mInfoText.setVisibility(View.VISIBLE);
                mInfoText.setText(startTime);
            } else {
                if (! StringUtil.isEmpty(remark)) {
                    mInfoText.setVisibility(View.VISIBLE);
                    mInfoText.setText(remark);
                } else {
                    mInfoText.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPoster(final String posterUrl, final boolean isEmpty) {
        try {
            // When isEmpty is true, posterUrl is not used. Both branches use the same placeholder
            // and the same disk cache setting.
            if (isEmpty) {
                ImageLoaderManager loader = ImageLoaderManager.getInstance();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.setImageUrl("");
                builder.setPlaceholder(R.drawable.loading_live_bg_default);
                builder.setDiskCacheStrategy(3);
                loader.displayImage(itemView.getContext(), mPosterView, builder.build());
            } else {
                ImageLoaderManager loader = ImageLoaderManager.getInstance();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.setImageUrl(posterUrl);
                builder.setPlaceholder(R.drawable.loading_live_bg_default);
                builder.setDiskCacheStrategy(3);
                loader.displayImage(itemView.getContext(), mPosterView, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTitle(final String title) {
        try {
            if (! StringUtil.isEmpty(title)) {
                mTitleText.setTextString(title);
                mTitleText.setVisibility(View.VISIBLE);
            } else {
                mTitleText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePlayIcon(boolean isOnAir) {
        try {
            // The icon depends on mProgram, not on the isOnAir argument. A missing or ended
            // program hides it, an on-air program gets the live play icon, and any other program
            // gets the VOD play icon.
            if (mProgram != null && ! mProgram.isEnded()) {
                if (mProgram.isOnAir()) {
                    mPlayView.setBackgroundResource(R.drawable.live_play_pressed);
                    mPlayView.setVisibility(View.VISIBLE);
                } else {
                    mPlayView.setBackgroundResource(R.drawable.live_programs_vod_playicon_pressed);
                    mPlayView.setVisibility(View.VISIBLE);
                }
            } else {
                mPlayView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(final int percent) {
        try {
            mProgressBar.setProgress(percent);
            // The cast requires the info text's parent to be a RelativeLayout. If it is not, the
            // ClassCastException is caught and printed, and only the progress value has changed.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInfoText.getLayoutParams();
            // Any positive percent shows the bar and lifts the info text by H_PROGRESS. Zero or a
            // negative value hides the bar and removes the margin.
            if (percent > 0) {
                params.bottomMargin = H_PROGRESS;
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                params.bottomMargin = 0;
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            mInfoText.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTag(final long startTime, final long endTime) {
        try {
            final long now = TimeService.getTime();
            LogUtil.i(TAG, "update tag. current time = " + now + ", startTime = " + startTime + ", endTime = " + endTime);
            // End is checked first. With start 1000 and end 2000: now 2500 is over, now 2000 is
            // running (not past the end), and now 1000 is upcoming (not past the start).
            if (now > endTime) {
                mTagView.setImageResource(R.drawable.live_time_tag_over);
            } else if (now > startTime) {
                mTagView.setImageResource(R.drawable.live_time_tag_running);
            } else {
                mTagView.setImageResource(R.drawable.live_time_tag_pre);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null pi still clears mProgram but leaves the views showing their previous content. isEmpty
     * is passed only to setPoster.
     */
    public void setItemData(ProgramInfo pi, boolean isEmpty) {
        mProgram = pi;
        if (pi != null) {
            setPoster(pi.getPoster(), isEmpty);
            updateTag(pi.getStartTimeTs(), pi.getEndTimeTs());
            updatePlayIcon(pi.isOnAir());
            updateProgress(pi.getProgressPercent());
            setLiveInfo(pi.isOnAir(), pi.getStartTime(), pi.getRemark());
            setTitle(pi.getTitle());
            setDesc(pi.getIntro());
        }
    }

    public void notifyChangeData(ProgramInfo pi) {
        // The comparison is by reference. A different object, null included, causes a full rebind
        // with the poster loaded from its URL. The same object refreshes only the tag, play icon,
        // progress and info text, which avoids a poster reload.
        if (mProgram != pi) {
            mProgram = pi;
            if (pi != null) {
                setPoster(pi.getPoster(), false);
                updateTag(pi.getStartTimeTs(), pi.getEndTimeTs());
                updatePlayIcon(pi.isOnAir());
                updateProgress(pi.getProgressPercent());
                setLiveInfo(pi.isOnAir(), pi.getStartTime(), pi.getRemark());
                setTitle(pi.getTitle());
                setDesc(pi.getIntro());
            }
            return;
        }
        notifyChangeLiveInfo(pi);
    }

    /**
     * Refreshes the parts that change with time. mProgram is not replaced here, so the play icon
     * still reflects the stored program.
     */
    public void notifyChangeLiveInfo(ProgramInfo pi) {
        if (pi != null) {
            updateTag(pi.getStartTimeTs(), pi.getEndTimeTs());
            updatePlayIcon(pi.isOnAir());
            updateProgress(pi.getProgressPercent());
            setLiveInfo(pi.isOnAir(), pi.getStartTime(), pi.getRemark());
        }
    }

    @Override
    public void onClick(View v) {
        // Click feedback fades the row in from half opacity over 200 ms. Outside touch mode the
        // set also holds the row at SCALE_RATIO, matching the focus zoom, so a key-driven click
        // doesn't shrink the focused row. In touch mode only the fade plays.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                SCALE_RATIO, SCALE_RATIO, SCALE_RATIO, SCALE_RATIO,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        if (! v.isInTouchMode()) {
            animationSet.addAnimation(scaleAnimation);
        }
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        v.startAnimation(animationSet);
    }

    /**
     * Builds the animations if needed and plays the zoom; the list reports the selection itself.
     */
    @Override
    public void onFocusChange(View v, boolean isFocus) {
        Log.d(TAG, "onFocusChange ~~~~~~~~~~~layoutPosition = " + getLayoutPosition() + "getPosition = " + getAdapterPosition() + "adapterPosition = " + getAdapterPosition());
        // With a null item view no child views were looked up, so there is nothing to animate.
        if (itemView == null) {
            return;
        }
        initAnim();
        doAnim(isFocus);
    }
}
