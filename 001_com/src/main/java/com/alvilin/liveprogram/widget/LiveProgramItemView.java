/*
 * A list item view for one live program: poster, status tag, play icon, progress bar, live-info
 * text, title and description, with a zoom effect on selection. setItemData fills every part from
 * a LiveProgram and, unless the list is flinging, calls scheduleUIRefresh. That method posts
 * messages to RefreshHandler, timed against the program's start and end times. The handler redraws
 * status or live info, and keeps reposting the live-info message once a second while the program
 * is on. setItemData, enableUIAutoRefresh and refreshView clear mHandler's queue before
 * scheduling. setImageFetcher must come before setItemData, because setPoster uses the fetcher
 * without a null check.
 */
package com.alvilin.liveprogram.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.liveprogram.model.LiveProgram;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VolumeProgressBar;

public class LiveProgramItemView extends ScaleLayoutParentRelativeLayout {

    private static final String TAG = "LiveProgramItemView";
    /**
     * Selected items scale from 1.0 to 1.106 on both axes, which is 10.6% larger.
     */
    private static final float SCALE_RATIO = 1.106f;
    private static final int MSG_REFRESH_LIVE_STATUS = 1;
    private static final int MSG_REFRESH_LIVE_INFO = 2;
    private static final int MSG_STOP_REFRESH_STATUS = 3;
    /**
     * Delay in milliseconds between live-info updates while the program is on the air.
     */
    private static int LIVE_INFO_REFRESH_INTERVAL = 1000;
    
    private TextView mTitle;
    private TextView mDesc;
    
    private RelativeLayout mItemPanel;
    private ImageView mPoster;
    private ImageView mTag;
    
    private TextView mLiveInfoAlignBottom;
    private TextView mLiveInfoAboveProgress;
    /**
     * Points at one of the two live-info views above; setLiveInfo re-picks it from the progress
     * bar's visibility on every call.
     */
    private TextView mLiveInfo;
    private VolumeProgressBar mProgressBar;
    private ImageView mPlayIcon;
    
    private ImageFetcher mImageFetcher;
    private LiveProgram mProgram;
    private Handler mHandler = new RefreshHandler();
    
    private ZoomScaleInAnimator mZoomInAnim;
    private ZoomScaleOutAnimator mZoomOutAnim;
    private AnimUtil.AnimUtilString mZoomInUtil;
    
    private String mPosterUrl;
    
    /**
     * Size of the upward shift (applied as -2) given to the progress bar and live info when the
     * item is selected.
     */
    private int TWO_PIXELS = 2;

    public LiveProgramItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public LiveProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public LiveProgramItemView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
   
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mItemPanel = (RelativeLayout) findViewById(R.id.item_panel);
        mPoster = (ImageView) findViewById(R.id.poster);
        mTag = (ImageView) findViewById(R.id.tag);
        mLiveInfoAboveProgress = (TextView) findViewById(R.id.live_info_above_progressbar);
        mLiveInfoAlignBottom = (TextView) findViewById(R.id.live_info_align_bottom);
        // Default target until the first setLiveInfo call chooses based on the progress bar.
        mLiveInfo = mLiveInfoAlignBottom;
        mProgressBar = (VolumeProgressBar) findViewById(R.id.progress);
        mProgressBar.setOrientation(true);
        mPlayIcon = (ImageView) findViewById(R.id.play);
        mTitle = (TextView) findViewById(R.id.item_title);
        mDesc = (TextView) findViewById(R.id.item_desc);
    }
    
    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public void setItemData(LiveProgram program, boolean fling) {
        mProgram = program;
        
        // Drops timers computed for a previously bound program, so they cannot fire at the wrong
        // moments against the new one.
        mHandler.removeCallbacksAndMessages(null);

        if (program != null) {
            setPoster(program.getPosterUrl(), fling);
            updateTag(program.getStartTime(), program.getEndTime());
            updatePlayIcon();
            // Must run before setLiveInfo, which decides where to put the live info by checking
            // whether the progress bar is visible.
            updateProgress(program.getProgress());
            setLiveInfo(mProgram.isOnTheAir(), program.getLiveInfo(), mProgram.getViewerNumber());
            setTitle(mProgram.getTitle());
            setDesc(program.getDesc());
            
            // While flinging, the poster stays on its placeholder and nothing is scheduled;
            // refreshView or enableUIAutoRefresh starts both later.
            if (!fling) {
                scheduleUIRefresh();
            }
        }
    }
    
    public LiveProgram getItemData() {
        return mProgram;
    }
    
    public void enableUIAutoRefresh() {
        disableUIAutoRefresh();
        scheduleUIRefresh();
    }
    
    public void disableUIAutoRefresh() {
        if (mProgram != null) {
            LogUtil.i(TAG, "disableUIAutoRefresh " + mProgram.getTitle() + " - " + mProgram.getDesc());
        }
        mHandler.removeCallbacksAndMessages(null);
    }
    
    private void scheduleUIRefresh() {
        if (mProgram != null) {
            LogUtil.i(TAG, "schedule ui refresh of " + mProgram.getTitle() + " - " + mProgram.getDesc());
            long now = SystemUtil.currentTimeMillis();
            // Example for a program from 10:00 to 11:00. At 09:30, both messages are delayed 30
            // min. At 10:15, the status message waits 45 min and live info waits 1000 ms. At
            // 11:05, both are sent at once. When now equals endTime, the middle branch runs with a
            // zero delay.
            if (now > mProgram.getEndTime()) {
                mHandler.sendEmptyMessage(MSG_REFRESH_LIVE_STATUS);
                mHandler.sendEmptyMessage(MSG_REFRESH_LIVE_INFO);
            } else if (now >= mProgram.getStartTime()) {
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIVE_STATUS, mProgram.getEndTime() - now);
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIVE_INFO, LIVE_INFO_REFRESH_INTERVAL);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIVE_STATUS, mProgram.getStartTime() - now);
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIVE_INFO, mProgram.getStartTime() - now);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The zoom animation runs only on an actual change of state; super is always called, so
        // the selected state itself stays in sync.
        if (selected != isSelected()) {
            setSelected(this, selected);
        }
        super.setSelected(selected);
    }
    
    private void setPoster(String posterUrl, boolean fling) {
        if (posterUrl == null) {
            // Normalised to "", so mPosterUrl is never null once set, and refreshView's blank
            // check then skips reloading.
            posterUrl = "";
        }
        mPosterUrl = posterUrl;
        
        if (!fling) {
            mImageFetcher.loadImage(mPosterUrl, mPoster, R.drawable.artist_program_loading_bg);
        } else {
            // An empty URL is loaded so only the loading placeholder shows during a fling.
            mImageFetcher.loadImage("", mPoster, R.drawable.artist_program_loading_bg);
        }
        
        LogUtil.i(TAG, "set poster : " + mPosterUrl);
    }
    
    public void refreshView() {
        
        LogUtil.i(TAG, "refreshView");
        
        // The poster is reloaded only if a fetcher has been set and the stored URL has
        // non-whitespace content.
        if (mImageFetcher != null && mPosterUrl != null && mPosterUrl.trim().length() > 0) {
            mImageFetcher.loadImage(mPosterUrl, mPoster, R.drawable.artist_program_loading_bg);
        }
        
        disableUIAutoRefresh();
        scheduleUIRefresh();
    }
    
    private void updateTag(long startTime, long endTime) {
        long currentTime = SystemUtil.currentTimeMillis();
        LogUtil.i(TAG, "update tag. current time = " + currentTime + ", startTime = " + startTime + ", endTime = " + endTime);
        // The comparisons are strict: at exactly startTime the tag still shows before-live, and at
        // exactly endTime it still shows on-air.
        if (currentTime > endTime) {
            mTag.setImageResource(R.drawable.lp_live_finished);
        } else if (currentTime > startTime) {
            mTag.setImageResource(R.drawable.lp_on_the_air);
        } else {
            mTag.setImageResource(R.drawable.lp_before_live);
        }
    }

    private void setLiveInfo(boolean inOnTheAir, String liveInfo, String viewerNumber) {
        
        LogUtil.i(TAG, "set live info, in on the air = " + inOnTheAir + ", live info = "
                + liveInfo + ", viewer number = " + viewerNumber);
        
        // The live info sits above the bar when the bar is showing, and at the bottom otherwise.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mLiveInfo = mLiveInfoAboveProgress;
        } else {
            mLiveInfo = mLiveInfoAlignBottom;
        }
        
        // Both views are hidden first, so at most the chosen one is made visible below.
        mLiveInfoAboveProgress.setVisibility(View.INVISIBLE);
        mLiveInfoAlignBottom.setVisibility(View.INVISIBLE);
        
        if (!inOnTheAir) {
            mLiveInfo.setText(liveInfo);
            mLiveInfo.setVisibility(View.VISIBLE);
        } else {
            if (!StringUtil.isEmptyString(viewerNumber)) {
                mLiveInfo.setText(viewerNumber);
                mLiveInfo.setVisibility(View.VISIBLE);
            } else {
                // In this branch the formatted text is set but visibility is not changed, so the
                // view stays INVISIBLE from the step above.
                mLiveInfo.setText(getResources().getString(R.string.lp_viewer_number, 999999));
            }
        }
    }
    
    private void updateProgress(int progress) {
        LogUtil.i(TAG, "update progress = " + progress);
        mProgressBar.setProgress(progress);
        // Zero or negative progress hides the bar, which also moves the next setLiveInfo to the
        // bottom-aligned view.
        if (progress > 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
    
    private void updatePlayIcon() {
        // A null or finished program hides the icon; otherwise the drawable depends on whether the
        // program is on the air.
        if (mProgram == null || mProgram.isFinished()) {
            mPlayIcon.setVisibility(View.INVISIBLE);
        } else {
            if (mProgram.isOnTheAir()){
                mPlayIcon.setBackgroundResource(R.drawable.prevue_item_play_button_drawable);
                mPlayIcon.setVisibility(View.VISIBLE);
            }else{
                mPlayIcon.setBackgroundResource(R.drawable.program_not_start_drawable);
                mPlayIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void setTitle(String title) {
        LogUtil.i(TAG, "set title = " + title);
        if (!StringUtil.isEmptyString(title)) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.INVISIBLE);
        }
    }
    
    private void setDesc(String desc) {
        LogUtil.i(TAG, "set desc = " + desc);
        // Whitespace-only descriptions are hidden, using a trim check rather than
        // StringUtil.isEmptyString as setTitle does.
        if (desc != null && desc.trim().length() > 0) {
            mDesc.setText(desc);
            mDesc.setVisibility(View.VISIBLE);
        } else {
            mDesc.setVisibility(View.INVISIBLE);
        }
    }
    
    private void resetView() {
    }
    
    private void setSelected(LiveProgramItemView view, boolean selected) {
        // The animators are built lazily on the first selection change, so yTranslation uses the
        // heights at that moment. Example: a height of 300 and a panel of 250 gives 50 × 0.106 / 2
        // = 2.65.
        if (mZoomOutAnim == null || mZoomInAnim == null) {
            mZoomOutAnim = new ZoomScaleOutAnimator();
            mZoomInAnim = new ZoomScaleInAnimator();
            mZoomOutAnim.setXScale(SCALE_RATIO, 1.0f);
            mZoomOutAnim.setYScale(SCALE_RATIO, 1.0f);
            mZoomInAnim.setXScale(1.0f, SCALE_RATIO);
            mZoomInAnim.setYScale(1.0f, SCALE_RATIO);
            float yTranslation = (getHeight() - mItemPanel.getHeight()) * (SCALE_RATIO - 1) / 2; 
            mZoomInAnim.setYTranslation(yTranslation);
            mZoomOutAnim.setYTranslation(yTranslation);
        }
        
        if (selected) {
            // Selecting passes -2 to ViewHelper.d for the visible bar and info; deselecting passes
            // 0. Both run before the animation starts.
            offsetLiveInfoAndProgressBar(TWO_PIXELS * -1);
            AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomInAnim).duration(100);
            composer.interpolate(new DecelerateInterpolator());
            mZoomInUtil = composer.playOn(this);
        } else {
            offsetLiveInfoAndProgressBar(0);
            if (mZoomInUtil != null) {
                // The zoom-in started on selection is stopped before the 80 ms zoom-out plays on
                // the same view.
                mZoomInUtil.stop(true);
            }
            AnimUtil.AnimationComposer composer = AnimUtil.with(mZoomOutAnim).duration(80);
            composer.interpolate(new AccelerateDecelerateInterpolator());
            composer.playOn(this);
        }
    }
    
    private void offsetLiveInfoAndProgressBar(int offset) {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            ViewHelper.d(mProgressBar, offset);
        }
        if (mLiveInfo.getVisibility() == View.VISIBLE) {
            ViewHelper.d(mLiveInfo, offset);
        }
    }
    
    private final class RefreshHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            // Runs on the looper of the thread that created the view, because the no-argument
            // Handler binds there during field initialisation.
            LogUtil.i(TAG, "handle message: " + getMessage(msg.what));
            switch (msg.what) {
            case MSG_REFRESH_LIVE_STATUS:
                if (mProgram != null) {
                    updateTag(mProgram.getStartTime(), mProgram.getEndTime());
                    updatePlayIcon();
                    updateProgress(mProgram.getProgress());
                }
                break;
            case MSG_REFRESH_LIVE_INFO:
                if (mProgram != null) {
                    setLiveInfo(mProgram.isOnTheAir(), mProgram.getLiveInfo(), mProgram.getViewerNumber());

                    long now = SystemUtil.currentTimeMillis();
                    // Once the program has ended, one final status refresh is sent and the info
                    // chain stops. Before start, nothing is reposted, since scheduleUIRefresh
                    // already timed this message for the start time.
                    if (now >= mProgram.getEndTime()) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_LIVE_STATUS);
                    } else if (now >= mProgram.getStartTime()) {
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIVE_INFO, LIVE_INFO_REFRESH_INTERVAL);
                    }
                }
                break;
            case MSG_STOP_REFRESH_STATUS:
                // Clears every pending message on mHandler, ending both refresh chains.
                mHandler.removeCallbacksAndMessages(null);
                break;
            default:
                // do nothing
                break;
            }
        }
    }
    
    /**
     * Maps message codes to readable names, used only in the log line of handleMessage.
     */
    private String getMessage(int type) {
        String message;
        switch (type) {
        case MSG_REFRESH_LIVE_STATUS:
            message = "MSG_REFRESH_LIVE_STATUS";
            break;
        case MSG_REFRESH_LIVE_INFO:
            message = "MSG_REFRESH_LIVE_INFO";
            break;
        case MSG_STOP_REFRESH_STATUS:
            message = "MSG_STOP_REFRESH_STATUS";
            break;
        default:
            message = "UNKNOWN_MESSAGE, type = " + type;
            break;
        }
        return message;
    }
}
