// Stands in for the Tencent video player SDK's player interface (made by
// TVK_IProxyFactory.createMediaPlayer) and its listeners.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public interface TVK_IMediaPlayer {
    interface OnCaptureImageListener {
        void onCaptureImageFailed(TVK_IMediaPlayer mp, int errType, int errCode);

        void onCaptureImageSucceed(TVK_IMediaPlayer mp, int width, int height, int frameType, Bitmap bitmap);
    }

    interface OnMidAdListener {
        boolean onMidAdRequest(TVK_IMediaPlayer mp);

        void onMidAdStartCountdown(TVK_IMediaPlayer mp, long totalDuration, long remainTime);

        void onMidAdPlayCompleted(TVK_IMediaPlayer mp);

        void onMidAdEndCountdown(TVK_IMediaPlayer mp, long remainTime);

        void onMidAdCountdown(TVK_IMediaPlayer mp, long playBackTime);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer mp);
    }

    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(TVK_IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(TVK_IMediaPlayer mp, int width, int height);
    }

    interface OnErrorListener {
        boolean onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detailInfo, Object extraInfo);
    }

    interface OnInfoListener {
        boolean onInfo(TVK_IMediaPlayer mp, int what, Object extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(TVK_IMediaPlayer mp);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(TVK_IMediaPlayer mp);
    }

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer mp);

        void onPreAdPrepared(TVK_IMediaPlayer mp, long adDuration);
    }

    interface OnPostrollAdListener {
        void onPostrollAdPreparing(TVK_IMediaPlayer mp);

        void onPostrollAdPrepared(TVK_IMediaPlayer mp, long adDuration);
    }

    interface OnAdClickedListener {
        void onAdFullScreenClick(TVK_IMediaPlayer mp);

        void onAdExitFullScreenClick(TVK_IMediaPlayer mp);

        void onAdSkipClick(TVK_IMediaPlayer mp, boolean isVod);

        void onAdWarnerTipClick(TVK_IMediaPlayer mp);

        void onLandingViewClosed(TVK_IMediaPlayer mp);

        void onAdReturnClick(TVK_IMediaPlayer mp);
    }

    interface OnLogoPositonlistener {
        void onLogoPosition(TVK_IMediaPlayer mp, int left, int top, int width, int height, boolean allScreen);

        void onOriginalLogoPosition(TVK_IMediaPlayer mp, int left, int top, int width, int height, boolean cut);
    }

    interface OnGetUserInfoListener {
        TVK_UserInfo onGetUserInfo(TVK_IMediaPlayer mp);
    }

    interface OnNetVideoInfoListener {
        void onNetVideoInfo(TVK_IMediaPlayer mp, TVK_NetVideoInfo netVideoInfo);
    }

    void setDisPlay(SurfaceHolder disPlay);

    void onClickPause(ViewGroup v);

    void setVideoScaleParam(int width, int height, float scale);

    int captureImageInTime(int width, int height) throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

    void setOnCaptureImageListener(OnCaptureImageListener lis);

    void updateUserInfo(TVK_UserInfo user_info);

    long getCurrentPostion();

    void start();

    long getDuration();

    long getPlayedTime();

    void updatePlayerVideoView(IVideoViewBase view);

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

    void setNextLoopVideoInfo(TVK_PlayerVideoInfo videoInfo, String definition);

    boolean isNeedPlayPostrollAd();

    void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset);

    void setOnGetUserInfoListener(OnGetUserInfoListener lis);

    long getAdCurrentPosition();

    void setOnNetVideoInfoListener(OnNetVideoInfoListener lis);

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long playerOffset, long routeOffset);

    void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo);

    void switchDefinition(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String defn) throws IllegalStateException, IllegalArgumentException;

    void switchDefinition(String defn) throws IllegalStateException, IllegalArgumentException;

    boolean isADRunning();

    void attachDanmuView() throws IllegalStateException, IllegalAccessException;

    void startPlayDanmu();

    void stopPlayDanmu();

    void addDanmuContentForLocal(String content);
}
