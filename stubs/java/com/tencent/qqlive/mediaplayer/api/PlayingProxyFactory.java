// Part of the TVK_SDKMgr stand-in: the player SDK's engine is not in this app, so its players
// decode nothing, but they go through a player's states as the app's players expect them. An open
// with a video id or URL is answered on the main thread by onVideoPreparing, onVideoPrepared and
// onVideoSizeChanged (the view's size); start() plays, and the position runs with the clock from
// the open's offset until pause(), stop() or release(). An open with neither is answered by
// OnErrorListener.onError (MODEL_PLAYER_CORE_ERR, "nothing to play").
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

class PlayingProxyFactory extends NoEngineProxyFactory {

    @Override
    public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
        return new PlayingPlayer(videoView);
    }

    static class PlayingPlayer extends NoEnginePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final IVideoViewBase view;
        private volatile OnErrorListener errorListener;
        private volatile OnVideoPreparingListener preparingListener;
        private volatile OnVideoPreparedListener preparedListener;
        private volatile OnVideoSizeChangedListener sizeListener;
        private boolean opened;
        private boolean playing;
        /** The position when play last started or stopped, and the clock then. */
        private long position;
        private long since;

        PlayingPlayer(IVideoViewBase view) {
            this.view = view;
        }

        private synchronized void open(final String what, long offset) {
            stop();
            position = Math.max(0, offset);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(what)) {
                        OnErrorListener l = errorListener;
                        if (l != null) {
                            l.onError(PlayingPlayer.this, TVK_PlayerMsg.MODEL_PLAYER_CORE_ERR,
                                    TVK_PlayerMsg.MODEL_PLAYER_CORE_ERR, 0, "nothing to play", null);
                        }
                        return;
                    }
                    synchronized (PlayingPlayer.this) {
                        opened = true;
                    }
                    if (preparingListener != null) {
                        preparingListener.onVideoPreparing(PlayingPlayer.this);
                    }
                    if (preparedListener != null) {
                        preparedListener.onVideoPrepared(PlayingPlayer.this);
                    }
                    if (sizeListener != null) {
                        sizeListener.onVideoSizeChanged(PlayingPlayer.this, getVideoWidth(), getVideoHeight());
                    }
                }
            });
        }

        @Override
        public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long playerOffset, long routeOffset) {
            open(videoInfo == null ? null : videoInfo.getVid(), playerOffset);
        }

        @Override
        public void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset) {
            open(url, playerOffset);
        }

        @Override
        public void openMediaPlayerByUrl(Context context, String url, long routeOffset, long playerOffset, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo) {
            open(url, playerOffset);
        }

        @Override
        public synchronized void start() {
            if (opened && !playing) {
                playing = true;
                since = SystemClock.uptimeMillis();
            }
        }

        @Override
        public synchronized void pause() {
            position = getCurrentPostion();
            playing = false;
        }

        @Override
        public synchronized void stop() {
            pause();
            opened = false;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void release() {
            stop();
        }

        @Override
        public synchronized void seekTo(int msec) {
            position = Math.max(0, msec);
            since = SystemClock.uptimeMillis();
        }

        @Override
        public synchronized long getCurrentPostion() {
            return playing ? position + SystemClock.uptimeMillis() - since : position;
        }

        @Override
        public long getPlayedTime() {
            return getCurrentPostion();
        }

        @Override
        public synchronized boolean isPlaying() {
            return playing;
        }

        @Override
        public synchronized boolean isPauseing() {
            return opened && !playing;
        }

        @Override
        public int getVideoWidth() {
            return opened && view instanceof View ? ((View) view).getWidth() : 0;
        }

        @Override
        public int getVideoHeight() {
            return opened && view instanceof View ? ((View) view).getHeight() : 0;
        }

        @Override
        public void setOnErrorListener(OnErrorListener lis) {
            errorListener = lis;
        }

        @Override
        public void setOnVideoPreparingListener(OnVideoPreparingListener lis) {
            preparingListener = lis;
        }

        @Override
        public void setOnVideoPreparedListener(OnVideoPreparedListener lis) {
            preparedListener = lis;
        }

        @Override
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lis) {
            sizeListener = lis;
        }
    }
}
