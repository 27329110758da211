/*
 * Adapts the VideoView widget to the AbstractVideoPlayer contract by holding one VideoView and
 * forwarding almost every call to it. Listener registration, playback control, data source, header
 * and tailer skipping, and state queries all pass straight through, so the view keeps the playback
 * state and the callbacks. The pre-ad listener, definition switching and the activity resume, stop
 * and detach hooks do nothing, and canSwitchDefinition always answers false. getVideoView hands
 * out the same VideoView, which the caller places on screen.
 */
package com.alvilin.videoplayer.players;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;
import com.alvilin.videoplayer.widget.VideoView;

import org.json.JSONObject;

/**
 * 默认视频播放器实现.
 */
public class DefaultVideoPlayer extends AbstractVideoPlayer {

    /**
     * Assigned only in the constructor, so every forwarding method below works on that one
     * instance.
     */
    private VideoView mVideoView;

    public DefaultVideoPlayer(Context context) {
        super(context);
        // The view is built at once, not lazily, so listeners and settings passed in before
        // setDataSource already reach it.
        mVideoView = new VideoView(context);
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mVideoView.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mVideoView.setOnPreparedListener(listener);
    }

    /**
     * Pre-roll ad preparation is not reported: the listener is dropped, so nobody registered here
     * gets that callback from this player.
     */
    @Override
    public void setOnPreAdPreparedListener(OnPreAdPreparedListener listener) {
        // 不实现
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mVideoView.setOnCompletionListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mVideoView.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mVideoView.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mVideoView.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mVideoView.setOnErrorListener(listener);
    }

    @Override
    public void setOnCachingListener(MediaCachingServer.OnCachingListener listener) {
        mVideoView.setOnCachingListener(listener);
    }

    @Override
    public void setOnStateChangeCallback(OnStateChangeCallback listener) {
        mVideoView.setOnStateChangeCallback(listener);
    }

    @Override
    public void start() {
        mVideoView.start();
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public void seekTo(int msec) {
        // The contract's seekTo maps onto the view's seek method, with msec passed on unchanged.
        mVideoView.seek(msec);
    }

    @Override
    public void stop() {
        mVideoView.stop();
    }

    @Override
    public void setDataSource(JSONObject data) {
        // A null source never reaches the view, so the view keeps whatever source it had before.
        if (data != null) {
            mVideoView.setDataSource(data);
        }
    }

    @Override
    public void setDecoderType(int type) {
        mVideoView.setDecoderType(type);
    }

    @Override
    public void setRatio(int ratio) {
        mVideoView.setRatio(ratio);
    }

    @Override
    public void setHistoryPlayPostion(int pos) {
        mVideoView.setHistoryPlayPostion(pos);
    }

    @Override
    public boolean isPaused() {
        return mVideoView.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * The ad flag is the view's.
     */
    @Override
    public boolean isAdPlaying() {
        return mVideoView.isAdPlaying();
    }

    @Override
    public int getDecoderType() {
        return mVideoView.getDecoderType();
    }

    @Override
    public long getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void setVisibility(int visibility) {
        mVideoView.setVisibility(visibility);
    }

    @Override
    public float getFrameRate() {
        return mVideoView.getFrameRate();
    }

    @Override
    public View getVideoView() {
        // Returns the wrapped VideoView itself, the same instance on every call, so the caller can
        // add it to a layout.
        return mVideoView;
    }

    @Override
    public void setHeaders(JSONObject headers) {
        mVideoView.setHeaders(headers);
    }

    @Override
    public boolean isInPlaybackState() {
        return mVideoView.isInPlaybackState();
    }

    /**
     * The view keeps the callback.
     */
    @Override
    public void setOnAdChangeCallback(OnAdChangeCallback listener) {
        mVideoView.setOnAdChangeCallback(listener);
    }

    @Override
    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mVideoView.setOnPositionChangeListener(listener);
    }

    @Override
    public long getVideoHeader() {
        return mVideoView.getVideoHeader();
    }

    @Override
    public long getVideoTailer() {
        return mVideoView.getVideoTailer();
    }

    @Override
    public void setVideoHeaderAndTailer(long headerTime, long tailerTime) {
        mVideoView.setVideoHeaderAndTailer(headerTime, tailerTime);
    }

    @Override
    public void setIsSkipHeaderAndTailer(boolean isSkipHeaderAndTailer) {
        mVideoView.setIsSkipHeaderAndTailer(isSkipHeaderAndTailer);
    }

    @Override
    public void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener listener) {
        mVideoView.setOnSkipVideoHeaderAndTailerListener(listener);
    }

    @Override
    public void realse() {
        // Destroys the view by calling onDestroy(false). The field still holds the reference
        // afterwards, so later calls still go to the destroyed view.
        mVideoView.onDestroy(false);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Goes through the view's SurfaceHolder, so this sets the surface buffer size and not the
        // view's layout size.
        mVideoView.getHolder().setFixedSize(width, height);
    }

    /** The view plays one address: it has no definitions to switch between. */
    @Override
    public boolean canSwitchDefinition() {
        return false;
    }

    /**
     * Left empty, which matches canSwitchDefinition returning false; currentPosition is ignored.
     */
    @Override
    public void switchDefinition(int currentPosition) {
    }

    /**
     * The activity lifecycle hooks are no-ops here, so the view gets no resume or stop signal from
     * them.
     */
    public void onActivityResume(Activity activity) {

    }

    public void onActivityStop(Activity activity) {

    }

    /**
     * Attaching is the only hook that does work: it asks the view to check its caching state, and
     * the Activity argument is not used.
     */
    public void onAttachedToVideo(Activity activity) {
        if (mVideoView != null) {
            mVideoView.checkCachingState();
        }
    }

    public void onDetachedFromVideo(Activity activity) {
        // 不实现
    }

}
