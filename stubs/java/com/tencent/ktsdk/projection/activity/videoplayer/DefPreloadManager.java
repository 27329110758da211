// Stands in for the TV SDK's definition preload (not in the tree): a second player opens the video
// at the new definition while the first one keeps playing. When it is prepared the view takes it
// over (QQVODView.OnDefPreloadPrepared); when it fails the view switches its own player
// (OnDefPreloadSwitch). The logo positions it is told are kept for the view to replay.
package com.tencent.ktsdk.projection.activity.videoplayer;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

public class DefPreloadManager {
    private static final DefPreloadManager INSTANCE = new DefPreloadManager();
    private TVK_IMediaPlayer mMediaPlayer;

    public boolean mIsGetOrigLogoPos;
    public int mOrigXaxis;
    public int mOrigYaxis;
    public int mOrigLogoHeight;
    public int mOrigLogoWidth;
    public boolean mOrigIsShow;
    public boolean mIsGetLogoPos;
    public int mXaxis;
    public int mYaxis;
    public int mLogoHeight;
    public int mLogoWidth;
    public boolean mIsShow;

    public static DefPreloadManager getInstance() {
        return INSTANCE;
    }

    public void OpenMediaPlayer(final QQVODView view, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
                                String definition, long startPosition, long endPosition, int definitionPos) {
        destroyMediaPlayer();
        mIsGetOrigLogoPos = false;
        mIsGetLogoPos = false;
        mMediaPlayer = TVK_SDKMgr.getProxyFactory().createMediaPlayer(view.getContext(), null);
        mMediaPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                view.OnDefPreloadPrepared();
            }
        });
        mMediaPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detailInfo, Object extraInfo) {
                view.OnDefPreloadSwitch();
                return true;
            }
        });
        mMediaPlayer.setOnLogoPositonlistener(new TVK_IMediaPlayer.OnLogoPositonlistener() {
            @Override
            public void onLogoPosition(TVK_IMediaPlayer mp, int xaxis, int yaxis, int logoHeight, int logoWidth, boolean isShow) {
                mXaxis = xaxis;
                mYaxis = yaxis;
                mLogoHeight = logoHeight;
                mLogoWidth = logoWidth;
                mIsShow = isShow;
                mIsGetLogoPos = true;
            }

            @Override
            public void onOriginalLogoPosition(TVK_IMediaPlayer mp, int xaxis, int yaxis, int logoHeight, int logoWidth, boolean isShow) {
                mOrigXaxis = xaxis;
                mOrigYaxis = yaxis;
                mOrigLogoHeight = logoHeight;
                mOrigLogoWidth = logoWidth;
                mOrigIsShow = isShow;
                mIsGetOrigLogoPos = true;
            }
        });
        mMediaPlayer.openMediaPlayer(view.getContext(), userInfo, videoInfo, definition, startPosition, endPosition);
    }

    public TVK_IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void destroyMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
