package com.alvilin.rebuild.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alvilin.rebuild.news.model.NewsEntity;

import java.io.IOException;

/** The news screen's messages: play a clip, the progress, the full-screen notice, the loading check, the list's mark. */
final class PlayerHandler extends Handler {
    private final NewsActivity mActivity;

    PlayerHandler(NewsActivity activity, Looper looper) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x01: {
                NewsEntity news = (NewsEntity) msg.obj;
                mActivity.mCurrentNewsEntity = news;
                try {
                    mActivity.mMediaPlayer.reset();
                    mActivity.mMediaPlayer.setDataSource(news.url);
                    mActivity.mMediaPlayer.prepareAsync();
                    mActivity.startLoading();
                } catch (IOException | IllegalStateException | IllegalArgumentException e) {
                    NewsActivity.printStack("PlayerHandler", "cannot play " + news.url + ": " + e);
                }
                break;
            }
            case 0x02:
                mActivity.updateProgressBar();
                break;
            case 0x04:
                mActivity.mFullScreenNoticeTextView.setVisibility(View.GONE);
                break;
            case 0x05:
                mActivity.checkLoading();
                break;
            case 0x06:
                mActivity.mNewsListAdapter.setSelected(mActivity.mIndex);
                break;
            default:
                break;
        }
    }
}
