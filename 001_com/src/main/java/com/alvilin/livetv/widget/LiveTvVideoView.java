/*
 * Wraps a pluggable media player in a frame layout for live TV: it forwards lifecycle calls,
 * settings and listeners to the player and overlays a channel logo on the video. Settings and
 * listeners are kept in fields so that setVideoUri can reapply them whenever it obtains or reuses
 * a player, which lets callers set them before any player exists. Player events arrive at
 * onVideoPlayEvent. One kind stores logo geometry, another posts a show-logo message to a
 * main-looper handler, and all others go to the external event listener. onStop and onDestroy
 * clear logo state or pending messages before calling into the player.
 */
package com.alvilin.livetv.widget;

import com.alvilin.ui.DisplayConstants;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.base.R;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.media.MediaManager;
import com.alvilin.plugincenter.media.player.BasicMediaPlayer;
import com.alvilin.ui.widget.ScaleLayoutParamsFrameLayout;

import org.json.JSONObject;

public class LiveTvVideoView extends ScaleLayoutParamsFrameLayout implements BasicMediaPlayer.OnVideoPlayEventListener {

    private static final String TAG = "LiveTvVideoView";

    /**
     * Message ids posted through sendMessage to the LogoMessageHandler.
     */
    private static final int MSG_SHOW_LOGO = 1;
    private static final int MSG_HIDE_LOGO = 2;

    private Handler mHandler;

    private BasicMediaPlayer.OnVideoPlayEventListener mEventListener;

    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mBufferingListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private OnStateChangeCallback mStatCallback;

    private FrameLayout.LayoutParams mLayoutParams;
    private BasicMediaPlayer mPlayer;

    /**
     * -1 means no explicit size. getDisplayWidth and getDisplayHeight then fall back to the screen
     * size, while setVideoUri still passes the raw values to the player.
     */
    private int mSurfaceWidth = -1;
    private int mSurfaceHeight = -1;

    /**
     * -1 means unset. setVideoUri passes the type to a player only when it is 0 or more.
     */
    private int mDecoderType = -1;

    /**
     * Starts at 0 until setDisplayMode runs. It is pushed to the player again by setVideoUri and
     * by the logo-info event.
     */
    private int mCurrentMode;

    private View videoContainer;
    private ImageView mLogo;
    private RelativeLayout mContainer;
    /**
     * Null means no logo should be placed. onGetLogoInfo sets it, and onStop clears it.
     */
    private LogoInfo mLogoLocation;

    public LiveTvVideoView(Context context) {
        super(context);
        init(context);
    }

    public LiveTvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveTvVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Any non-positive height counts as unset, including the initial -1.
     */
    private int getDisplayHeight() {
        return mSurfaceHeight <= 0 ? (int) DisplayConstants.screenHeight : mSurfaceHeight;
    }

    private int getDisplayWidth() {
        return mSurfaceWidth <= 0 ? (int) DisplayConstants.screenWidth : mSurfaceWidth;
    }

    /**
     * Does nothing until setLogo has looked up both the logo and its container.
     */
    final void hideLogo() {
        if (mContainer != null) {
            if (mLogo != null) {
                mLogo.setVisibility(View.INVISIBLE);
                mContainer.removeView(mLogo);
            }

        }

    }

    private void init(Context context) {
        // Bound to the main looper, so logo messages are handled on the UI thread even if player
        // events arrive on another thread.
        mHandler = new LogoMessageHandler(this, Looper.getMainLooper());

        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLayoutParams.gravity = Gravity.CENTER;

        videoContainer = new FrameLayout(context);
        // The background container is added first, so the video view that onCreate adds later
        // draws on top of it.
        videoContainer.setBackgroundColor(getResources().getColor(R.color.video_view_bg));
        videoContainer.setLayoutParams(mLayoutParams);
        addView(videoContainer);
    }

    private void onGetLogoInfo(JSONObject logoInfo) {
        LogUtil.d(TAG, "on set log info -->" + logoInfo);
        if (logoInfo != null) {
            mLogoLocation = new LogoInfo();

            // optInt yields 0 for a missing key, so absent fields become 0 and a missing "show"
            // leaves the logo hidden.
            mLogoLocation.logoX = logoInfo.optInt("x");
            mLogoLocation.logoY = logoInfo.optInt("y");
            mLogoLocation.logoWidth = logoInfo.optInt("w");
            mLogoLocation.logoHeight = logoInfo.optInt("h");
            mLogoLocation.showLogo = logoInfo.optInt("show") == 1;
        } else {
            mLogoLocation = null;
        }
    }

    private void sendMessage(int msgId, Object extra, int delayTime) {
        if (mHandler != null) {
            // Dropping any pending message with the same id keeps at most one queued per id. A
            // delay of 0 still queues the message, so it runs after the current callback returns.
            mHandler.removeMessages(msgId);
            Message msg = mHandler.obtainMessage(msgId, extra);
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Places the logo over the video, scaling its source-pixel box by display size over video
     * size. Width is padded by 10% and height by 50%, and the box is anchored to the top-right of
     * the highlight container. Passing -1 for either dimension uses the surface or screen size
     * instead.
     */
    final void setLogo(int displayWidth, int displayHeight) {
        try {
            // The first call looks the logo up in the hosting Activity's views. If the context is
            // not an Activity or the view is missing, the error is caught below.
            if (mLogo == null) {
                mLogo = (ImageView) ((Activity) getContext()).findViewById(R.id.local_online_logo);
                mContainer = (RelativeLayout) mLogo.getParent();
            }

            mLogo.setVisibility(View.VISIBLE);
            // The logo is always detached first. If logo info is absent, hidden or too large, it
            // stays off the container.
            mContainer.removeView(mLogo);

            if (mLogoLocation != null && mLogoLocation.showLogo) {
                int videoWidth = mPlayer.getVideoWidth();
                int videoHeight = mPlayer.getVideoHeight();
                Log.d(TAG, "origin w : " + videoWidth + "  origin H: " + videoHeight);
                if (displayWidth == -1) {
                    displayWidth = getDisplayWidth();
                }

                if (displayHeight == -1) {
                    displayHeight = getDisplayHeight();
                }

                // Example: a 1920x1080 display with 1280x720 video gives wScale = hScale = 1.5. A
                // source box of w=100 and h=40 then becomes logoWidth (int)(100*1.5*1.1)=165 and
                // logoHeight (int)(40*1.5*1.5)=90.
                double wScale = displayWidth * 1.0 / videoWidth;
                double hScale = displayHeight * 1.0 / videoHeight;

                int logoWidth = (int) (mLogoLocation.logoWidth * wScale * 1.1);
                int logoHeight = (int) (mLogoLocation.logoHeight * hScale * 1.5);

                // Skips a logo wider than a quarter of the screen once scaled, or wider than a
                // quarter of the video in source pixels. The early return also skips invalidate.
                if (logoWidth > DisplayConstants.screenWidth * 0.25 ||
                        mLogoLocation.logoWidth > videoWidth * 0.25) {
                    return;
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.test_highlight_container);
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.test_highlight_container);

                // 视频在控件中的水平偏移量
                int offsetDis = getWidth() - displayWidth;
                // When the view is wider than the displayed video, half the spare width shifts the
                // logo so it follows a centred picture.
                int marginOffset = 0;
                if (offsetDis > 0) {
                    marginOffset = offsetDis / 2;
                }

                // Margin 是针对视频源
                params.rightMargin = (int) (mLogoLocation.logoX * wScale - (logoWidth / 1.1 * (1.1 - 1) / 2) + marginOffset);
                params.topMargin = (int) (mLogoLocation.logoY * hScale - (logoHeight / 1.5 * 0.5 / 3));

                mContainer.addView(mLogo, params);
            }

            mContainer.invalidate();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d(TAG, "Error occur while trying to show logo.");
        }
    }

    public void changeDefinition(String tag) {
        if (mPlayer != null) {
            mPlayer.changeDefinition(tag);
        }
    }

    public int getDecoderType() {
        if (mPlayer != null) {
            return mPlayer.getDecoderType();
        }
        // Fallback value returned when no player exists yet. getDisplayMode below returns 3 in the
        // same case.
        return 1;
    }

    public int getDisplayMode() {
        if (mPlayer != null) {
            return mPlayer.getDisplayMode();
        }
        return 3;
    }

    public JSONObject getEpgFromPlayer() {
        if (mPlayer != null) {
            return mPlayer.getEpg();
        }
        return null;
    }

    public float getFrameRate() {
        if (mPlayer != null) {
            return mPlayer.getFrameRate();
        }
        // -1 when no player exists.
        return -1;
    }

    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * Obtains the player if none is held yet and adds its video view to this layout, above the
     * background container.
     */
    public void onCreate() {
        if (mPlayer == null) {
            mPlayer = MediaManager.getMediaPlayer(getContext());
        }
        mPlayer.onCreate();

        View videoView = mPlayer.getVideoView();
        if (videoView != null) {
            addView(videoView);
        }
    }

    public void onDestroy() {
        // Nulling the handler turns later sendMessage calls into no-ops, including those from
        // onStop and from player events.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        removeAllViewsInLayout();
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every child, the background container included.
        removeAllViewsInLayout();
        super.onDetachedFromWindow();
    }

    public void onResume() {
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    public void onStop() {
        // Clearing the info before hiding means a show message that runs later re-adds nothing,
        // because setLogo then finds no location.
        mLogoLocation = null;
        sendMessage(MSG_HIDE_LOGO, null, 0);
        if (mPlayer != null) {
            mPlayer.onStop();
        }
    }

    @Override
    public void onVideoPlayEvent(int event, JSONObject extra) {
        Log.d(TAG, "on event : " + event + "  extra:  " + extra);
        switch (event) {
            // Event 7 hands its extra to the handler as a show-logo message, replacing any that
            // are still queued.
            case 7:
                sendMessage(MSG_SHOW_LOGO, extra, 0);
                break;
            // Event 5 stores the logo geometry and pushes the current mode to the player again.
            // AppSetting is not written here because the mode is unchanged.
            case 5:
                onGetLogoInfo(extra);
                setDisplayMode(mCurrentMode);
                break;
            default:
                if (mEventListener != null) {
                    mEventListener.onVideoPlayEvent(event, extra);
                }
                break;
        }
    }

    public void setDecoderType(int type) {
        mDecoderType = type;
        if (mPlayer != null) {
            mPlayer.setDecoderType(type);
        }
    }

    public void setDisplayMode(int mode) {
        // The mode is saved to app settings only when it differs from the current one. The player
        // receives it either way.
        if (mode != mCurrentMode) {
            AppSetting.setTvScreenMode(getContext(), mode);
        }
        mCurrentMode = mode;
        if (mPlayer != null) {
            mPlayer.setDisplayMode(mode);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        // Kept in a field so that setVideoUri can attach it to a player obtained later. The other
        // listener and callback setters below follow the same pattern.
        mBufferingListener = listener;
        if (mPlayer != null) {
            mPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
        if (mPlayer != null) {
            mPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnEventListener(BasicMediaPlayer.OnVideoPlayEventListener listener) {
        mEventListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mStatCallback = callback;
        if (mPlayer != null) {
            mPlayer.setOnStateChangeCallback(callback);
        }
    }

    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mPlayer != null) {
            mPlayer.setSurfaceSize(width, height);
        }
    }

    /**
     * Plays a URL as a "carousel" media source. Any existing player is stopped and reused;
     * otherwise one is obtained. Every cached listener and setting is then applied before
     * setDataSource, and JSON or player exceptions are printed and swallowed.
     */
    public void setVideoUri(String url) {
        try {
            JSONObject params = new JSONObject();
            params.put("media_type", "carousel");
            params.put("source", url);

            if (mPlayer != null) {
                mPlayer.stop();
            } else {
                mPlayer = MediaManager.getMediaPlayer(getContext());
            }

            if (mPlayer != null) {
                mPlayer.setOnPlayerEventListener(this);
                mPlayer.setOnPreparedListener(mPreparedListener);
                mPlayer.setOnBufferingUpdateListener(mBufferingListener);
                mPlayer.setOnErrorListener(mErrorListener);
                mPlayer.setOnStateChangeCallback(mStatCallback);

                mPlayer.setDisplayMode(mCurrentMode);
                mPlayer.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
                // A decoder type left at -1 is not sent, so the player's own setting stays in
                // effect.
                if (mDecoderType >= 0) {
                    mPlayer.setDecoderType(mDecoderType);
                }
                mPlayer.setDataSource(params);
            } else {
                LogUtil.e(TAG, "setVideoUri:player is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * Holds the logo box in source-video pixels, parsed from the keys x, y, w, h and show. setLogo
     * scales it to the display.
     */
    private static class LogoInfo {

        /**
         * x, logo x position
         */
        int logoX;
        /**
         * y, logo y position
         */
        int logoY;
        /**
         * w, logo width,
         */
        int logoWidth;
        /**
         * h, logo height,
         */
        int logoHeight;
        /**
         * show, 1 show, 0 hide
         */
        boolean showLogo;
    }
}
