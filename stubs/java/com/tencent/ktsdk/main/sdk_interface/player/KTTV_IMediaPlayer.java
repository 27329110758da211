// Stands in for the Tencent TV SDK's player interface (what KTTV_IProxyFactory.createMediaPlayer
// gives; com.tencent.ktsdk.mediaplayer.KTTV_IMediaPlayerInstance implements it over the player
// SDK's TVK_IMediaPlayer) and its listeners.
package com.tencent.ktsdk.main.sdk_interface.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

public interface KTTV_IMediaPlayer {
    interface OnCaptureImageListener {
        void onCaptureImageFailed(KTTV_IMediaPlayer mp, int errType, int errCode);

        void onCaptureImageSucceed(KTTV_IMediaPlayer mp, int width, int height, int frameType, Bitmap bitmap);
    }

    interface OnMidAdListener {
        boolean onMidAdRequest(KTTV_IMediaPlayer mp);

        void onMidAdStartCountdown(KTTV_IMediaPlayer mp, long totalDuration, long remainTime);

        void onMidAdPlayCompleted(KTTV_IMediaPlayer mp);

        void onMidAdEndCountdown(KTTV_IMediaPlayer mp, long remainTime);

        void onMidAdCountdown(KTTV_IMediaPlayer mp, long playBackTime);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(KTTV_IMediaPlayer mp);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(KTTV_IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(KTTV_IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(KTTV_IMediaPlayer mp, int width, int height);
    }

    interface OnErrorListener {
        boolean onError(KTTV_IMediaPlayer mp, int model, int what, int extra, String detailInfo, Object extraInfo);
    }

    interface OnInfoListener {
        boolean onInfo(KTTV_IMediaPlayer mp, int what, Object extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(KTTV_IMediaPlayer mp);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(KTTV_IMediaPlayer mp);
    }

    interface OnPreAdListener {
        void onPreAdPreparing(KTTV_IMediaPlayer mp);

        void onPreAdPrepared(KTTV_IMediaPlayer mp, long adDuration);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(KTTV_IMediaPlayer mp);

        void onPostrollAdPrepared(KTTV_IMediaPlayer mp, long adDuration);
    }

    interface OnAdClickedListener {
        void onAdFullScreenClick(KTTV_IMediaPlayer mp);

        void onAdExitFullScreenClick(KTTV_IMediaPlayer mp);

        // The SDK reports a skip with its flag; the later form with an ad type gets it with type 0.
        default void onAdSkipClick(KTTV_IMediaPlayer mp, boolean isVod) {
            onAdSkipClick(mp, isVod, 0);
        }

        default void onAdSkipClick(KTTV_IMediaPlayer mp, boolean playNextAd, int adType) {
        }

        default void onAdReturnClick(KTTV_IMediaPlayer mp) {
        }

        void onAdWarnerTipClick(KTTV_IMediaPlayer mp);

        void onLandingViewClosed(KTTV_IMediaPlayer mp);
    }

    interface OnLogoPositonlistener {
        void onLogoPosition(KTTV_IMediaPlayer mp, int left, int top, int width, int height, boolean allScreen);

        void onOriginalLogoPosition(KTTV_IMediaPlayer mp, int left, int top, int width, int height, boolean cut);
    }

    // The later SDK's name for the logo listener, which reports only the original position.
    interface OnLogoPositionListener {
        void onOriginalLogoPosition(KTTV_IMediaPlayer mp, int left, int top, int width, int height, boolean cut);
    }

    // The later SDK's name for OnPostrollAdListener.
    interface OnPostRollAdListener extends OnPostrollAdListener {
    }

    interface OnGetUserInfoListener {
        KTTV_UserInfo onGetUserInfo(KTTV_IMediaPlayer mp);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(KTTV_IMediaPlayer mp, KTTV_NetVideoInfo netVideoInfo);
    }

    interface OnPlayerVipChargeListener {
        void onPlayerVipCharge(KTTV_IMediaPlayer mp);
    }

    interface KttvAdServiceHandler {
        void onTadStatusUpdate(String status);
    }

    void setDisPlay(SurfaceHolder disPlay);

    void onClickPause(ViewGroup v);

    void setVideoScaleParam(int width, int height, float scale);

    int captureImageInTime(int width, int height) throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

    void setOnCaptureImageListener(OnCaptureImageListener lis);

    void updateUserInfo(KTTV_UserInfo user_info);

    long getCurrentPostion();

    void start();

    long getDuration();

    long getPlayedTime();

    void updatePlayerVideoView(KTTV_IVideoViewBase view);

    int getVideoWidth();

    int getVideoHeight();

    int getBufferPercent();

    String getStreamDumpInfo();

    void setOnMidAdListener(OnMidAdListener lis);

    void setOnVideoPreparedListener(OnVideoPreparedListener lis);

    void setOnVideoPreparingListener(OnVideoPreparingListener lis);

    void stop();

    void release();

    void seekTo(int msec);

    void setOnCompletionListener(OnCompletionListener lis);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lis);

    void skipAd();

    void onSkipAdResult(boolean isSkip);

    void setOnErrorListener(OnErrorListener lis);

    void setOnInfoListener(OnInfoListener lis);

    void setPlaySpeedRatio(float ratio);

    void setXYaxis(int XYaxis);

    void setOnSeekCompleteListener(OnSeekCompleteListener lis);

    void setTcpTimeOut(int nMaxConnMiSec, int nMaxRspMiSec);

    void setOnPermissionTimeoutListener(OnPermissionTimeoutListener lis);

    void pause();

    boolean onTouchEvent(View view, MotionEvent event);

    boolean onKeyEvent(KeyEvent event);

    void setOnPreAdListener(OnPreAdListener lis);

    void setOnPostrollAdListener(OnPostrollAdListener lis);

    void removeAdMidPagePresent();

    boolean isAdMidPagePresent();

    boolean isPlayingAD();

    void onClickPause();

    void setOnAdClickedListener(OnAdClickedListener lis);

    void setLoopback(boolean isLoopback);

    boolean isPauseing();

    boolean isContinuePlaying();

    boolean isPlaying();

    int getDownloadSpeed(int type);

    boolean getOutputMute();

    boolean setOutputMute(boolean val);

    void setOnLogoPositonlistener(OnLogoPositonlistener lis);

    void setNextLoopVideoInfo(KTTV_PlayerVideoInfo videoInfo, String definition);

    boolean isNeedPlayPostrollAd();

    void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset);

    void setOnGetUserInfoListener(OnGetUserInfoListener lis);

    long getAdCurrentPosition();

    void setOnNetVideoInfoListener(OnNetVideoInfoListener lis);

    void openMediaPlayer(Context context, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String definition, long playerOffset, long routeOffset);

    void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset, KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo);

    void switchDefinition(KTTV_UserInfo userInfo, KTTV_PlayerVideoInfo videoInfo, String defn) throws IllegalStateException, IllegalArgumentException;

    void switchDefinition(String defn) throws IllegalStateException, IllegalArgumentException;

    boolean isADRunning();

    void subtitleOpen();

    void subtitleClose();

    void setKttvAdServiceHandler(KttvAdServiceHandler handler);

    void setPlayerVipChargeListener(OnPlayerVipChargeListener listener);

    // The later SDK's names for getCurrentPostion, isPauseing, setOnPostrollAdListener and
    // setOnLogoPositonlistener.
    default long getCurrentPosition() {
        return getCurrentPostion();
    }

    default boolean isPausing() {
        return isPauseing();
    }

    default void setOnPostRollAdListener(OnPostRollAdListener lis) {
        setOnPostrollAdListener(lis);
    }

    default void setOnLogoPositionListener(final OnLogoPositionListener lis) {
        if (lis == null) {
            setOnLogoPositonlistener(null);
            return;
        }
        setOnLogoPositonlistener(new OnLogoPositonlistener() {
            @Override
            public void onLogoPosition(KTTV_IMediaPlayer mp, int left, int top, int width, int height, boolean allScreen) {
            }

            @Override
            public void onOriginalLogoPosition(KTTV_IMediaPlayer mp, int left, int top, int width, int height, boolean cut) {
                lis.onOriginalLogoPosition(mp, left, top, width, height, cut);
            }
        });
    }
}
