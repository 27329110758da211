// Part of the TVK_SDKMgr stand-in: the player SDK's engine is not in this app, so the factory makes
// a plain view (a FrameLayout that never gets a surface) and a player that cannot play: every open
// is answered, on the main thread, by OnErrorListener.onError with model and code
// MODEL_PLAYER_CORE_ERR and the text "no player engine"; positions and sizes stay 0.
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.concurrent.CopyOnWriteArrayList;

class NoEngineProxyFactory implements TVK_IProxyFactory {

    @Override
    public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
        return new NoEnginePlayer();
    }

    @Override
    public IVideoViewBase createVideoView(Context context) {
        return new NoEngineView(context);
    }

    static class NoEngineView extends FrameLayout implements IVideoViewBase {
        private final CopyOnWriteArrayList<IVideoViewCallBack> callBacks = new CopyOnWriteArrayList<IVideoViewCallBack>();

        NoEngineView(Context context) {
            super(context);
        }

        @Override
        public void addViewCallBack(IVideoViewCallBack callBack) {
            callBacks.addIfAbsent(callBack);
        }

        @Override
        public void removeViewCallBack(IVideoViewCallBack callBack) {
            callBacks.remove(callBack);
        }
    }

    static class NoEnginePlayer implements TVK_IMediaPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile OnErrorListener errorListener;

        private void failOpen() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnErrorListener l = errorListener;
                    if (l != null) {
                        l.onError(NoEnginePlayer.this, TVK_PlayerMsg.MODEL_PLAYER_CORE_ERR,
                                TVK_PlayerMsg.MODEL_PLAYER_CORE_ERR, 0, "no player engine", null);
                    }
                }
            });
        }

        @Override
        public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long playerOffset, long routeOffset) {
            failOpen();
        }

        @Override
        public void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset) {
            failOpen();
        }

        @Override
        public void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo) {
            failOpen();
        }

        @Override
        public void setOnErrorListener(OnErrorListener lis) {
            errorListener = lis;
        }

        @Override
        public void setDisPlay(SurfaceHolder disPlay) {
        }

        @Override
        public void onClickPause(ViewGroup v) {
        }

        @Override
        public void setVideoScaleParam(int width, int height, float scale) {
        }

        @Override
        public int captureImageInTime(int width, int height) {
            throw new IllegalStateException("no player engine");
        }

        @Override
        public void setOnCaptureImageListener(OnCaptureImageListener lis) {
        }

        @Override
        public void updateUserInfo(TVK_UserInfo user_info) {
        }

        @Override
        public long getCurrentPostion() {
            return 0;
        }

        @Override
        public void start() {
        }

        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public long getPlayedTime() {
            return 0;
        }

        @Override
        public void updatePlayerVideoView(IVideoViewBase view) {
        }

        @Override
        public int getVideoWidth() {
            return 0;
        }

        @Override
        public int getVideoHeight() {
            return 0;
        }

        @Override
        public int getBufferPercent() {
            return 0;
        }

        @Override
        public String getStreamDumpInfo() {
            return "";
        }

        @Override
        public void setOnMidAdListener(OnMidAdListener lis) {
        }

        @Override
        public void setOnVideoPreparedListener(OnVideoPreparedListener lis) {
        }

        @Override
        public void setOnVideoPreparingListener(OnVideoPreparingListener lis) {
        }

        @Override
        public void stop() {
        }

        @Override
        public void release() {
        }

        @Override
        public void seekTo(int msec) {
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener lis) {
        }

        @Override
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lis) {
        }

        @Override
        public void skipAd() {
        }

        @Override
        public void onSkipAdResult(boolean isSkip) {
        }

        @Override
        public void setOnInfoListener(OnInfoListener lis) {
        }

        @Override
        public void setPlaySpeedRatio(float ratio) {
        }

        @Override
        public void setXYaxis(int XYaxis) {
        }

        @Override
        public void setOnSeekCompleteListener(OnSeekCompleteListener lis) {
        }

        @Override
        public void setTcpTimeOut(int nMaxConnMiSec, int nMaxRspMiSec) {
        }

        @Override
        public void setOnPermissionTimeoutListener(OnPermissionTimeoutListener lis) {
        }

        @Override
        public void pause() {
        }

        @Override
        public boolean onTouchEvent(View view, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyEvent(KeyEvent event) {
            return false;
        }

        @Override
        public void setOnPreAdListener(OnPreAdListener lis) {
        }

        @Override
        public void setOnPostrollAdListener(OnPostrollAdListener lis) {
        }

        @Override
        public void removeAdMidPagePresent() {
        }

        @Override
        public boolean isAdMidPagePresent() {
            return false;
        }

        @Override
        public boolean isPlayingAD() {
            return false;
        }

        @Override
        public void onClickPause() {
        }

        @Override
        public void setOnAdClickedListener(OnAdClickedListener lis) {
        }

        @Override
        public void setLoopback(boolean isLoopback) {
        }

        @Override
        public boolean isPauseing() {
            return false;
        }

        @Override
        public boolean isContinuePlaying() {
            return false;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public int getDownloadSpeed(int type) {
            return 0;
        }

        @Override
        public boolean getOutputMute() {
            return false;
        }

        @Override
        public boolean setOutputMute(boolean val) {
            return false;
        }

        @Override
        public void setOnLogoPositonlistener(OnLogoPositonlistener lis) {
        }

        @Override
        public void setNextLoopVideoInfo(TVK_PlayerVideoInfo videoInfo, String definition) {
        }

        @Override
        public boolean isNeedPlayPostrollAd() {
            return false;
        }

        @Override
        public void setOnGetUserInfoListener(OnGetUserInfoListener lis) {
        }

        @Override
        public long getAdCurrentPosition() {
            return 0;
        }

        @Override
        public void setOnNetVideoInfoListener(OnNetVideoInfoListener lis) {
        }

        @Override
        public void switchDefinition(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String defn) {
        }

        @Override
        public void switchDefinition(String defn) {
        }

        // Bullet comments: with no engine there is no comment layer to draw them.
        @Override
        public void attachDanmuView() {
        }

        @Override
        public void startPlayDanmu() {
        }

        @Override
        public void stopPlayDanmu() {
        }

        @Override
        public void addDanmuContentForLocal(String content) {
        }

        @Override
        public boolean isADRunning() {
            return false;
        }
    }
}
