/*
 * Wraps another AbsMediaPlayer and chooses where its media comes from: first a static
 * CloudMediaBridge, then MediaCachingServer, else the original path. Every setDataSource overload
 * funnels into the three-argument form, which stores the path, offset and delay. If the bridge
 * accepts the path, the wrapped player gets its source and prepareAsync in onGetCloudPlayUrl.
 * Otherwise caching works as in CachingMediaPlayer, ending in onCachingPrepared, or the path goes
 * to the wrapped player directly. Playback and listener calls are forwarded, status is reported to
 * the caching server, and release also stops the cloud service for the stored path.
 */
package com.alvilin.mediacenter.player;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.mediacenter.CloudMediaBridge;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.util.HashMap;

/**
 * this player is a ProxyMediaPlayer ,if supported,it will get the play url from the cloud
 * bridge or start caching the stream. the other methods are wrappers for
 * the {@link AbsMediaPlayer}.
 *
 */
public class ProxyMediaPlayer extends AbsMediaPlayer implements CloudMediaBridge.CloudMediaListener, 
        MediaCachingServer.OnCachingListener {
    private static final String TAG = "ProxyMediaPlayer";

    /**
     * Shared by all instances and read only in the constructor, so it affects only players created
     * afterwards.
     */
    private static boolean sStreamSupportCache = true;
    /**
     * Shared by every instance. setDataSource and release read it at call time, but a player is
     * registered as its listener only in the constructor.
     */
    private static CloudMediaBridge sCloudBridge;
    
    public static boolean isStreamSupportCache() {
        return sStreamSupportCache;
    }

    public static void setStreamSupportCache(boolean streamSupportCache) {
        LogUtil.d(TAG, "set sStreamSupportCache to " + streamSupportCache);
        ProxyMediaPlayer.sStreamSupportCache = streamSupportCache;
    }

    private final AbsMediaPlayer mMediaPlayer;
    private MediaCachingServer mMediaCachingServer;
    private String mPath;
    private int mOffset;
    private int mVideoDelay;

    /**
     * construct method,create a ProxyMediaPlayer with an exists {@link AbsMediaPlayer}
     *
     * @param mediaPlayer {@link AbsMediaPlayer}
     */
    public ProxyMediaPlayer(AbsMediaPlayer mediaPlayer) {
        if (null == mediaPlayer) {
            throw new NullPointerException("mediaPlayer can't be null!");
        }

        LogUtil.d(TAG, "Creating a new ProxyMediaPlayer...");

        mMediaPlayer = mediaPlayer;

        Context context = ApplicationInfo.sContext;
        final boolean isSupportVideoCaching = sStreamSupportCache
                && DeviceCompatibilitySetting.isSupportVideoCaching()
                && AppSetting.isOpenVideoCaching(context);
        // VLC players never use the caching server, even when all caching settings allow it.
        if (isSupportVideoCaching && !mediaPlayer.isVlcMediaPlayer()) {
            mMediaCachingServer = MediaCachingServer.getInstance();
            if (null != mMediaCachingServer) {
                mMediaCachingServer.setOnCachingListener(this);
            }
        } else {
            mMediaCachingServer = null;
        }
        
        // Each new player re-registers itself, so the bridge must be set through
        // setCloudMediaBridge before construction for this player to receive onGetCloudPlayUrl.
        if (sCloudBridge != null) {
            sCloudBridge.setCloudMediaListener(this);
        }
    }

    /**
     * A non-null server already implies caching support, since the constructor leaves it null
     * otherwise.
     */
    private boolean isUsingCache() {
        return null != mMediaCachingServer;
    }

    /**
     * Decode type for the caching server: 0 for a VLC player, 1 for any other.
     */
    private int getDecodeType() {
        return mMediaPlayer.isVlcMediaPlayer() ? 0 : 1;
    }
    
    public static void setCloudMediaBridge(CloudMediaBridge bridge) {
        sCloudBridge = bridge;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * Status codes sent to the server are 0 for start, 1 for pause and 2 for seek, with positions
     * in whole seconds, e.g. 65400 ms becomes 65.
     */
    @Override
    public void start() {
        LogUtil.d(TAG, "start");
        mMediaPlayer.start();
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(
                    0,
                    mMediaPlayer.getCurrentPosition() / 1000
            );
        }
    }

    @Override
    public void stop() {
        LogUtil.d(TAG, "stop");
        mMediaPlayer.stop();
    }

    @Override
    public void pause() {
        LogUtil.d(TAG, "pause");
        mMediaPlayer.pause();
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(
                    1,
                    mMediaPlayer.getCurrentPosition() / 1000
            );
        }
    }

    @Override
    public void prepare() {
        LogUtil.d(TAG, "prepare");
        mMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        LogUtil.d(TAG, "prepareAsync");
        mMediaPlayer.prepareAsync();
    }

    /**
     * The wrapped player is released first, then the caching server and the cloud service are
     * stopped. stopCloudService is called with the last stored path whenever a bridge is set,
     * whether or not that path went through the bridge.
     */
    @Override
    public void release() {
        LogUtil.d(TAG, "release start");

        mMediaPlayer.release();

        if (isUsingCache()) {
            mMediaCachingServer.stopSync();
        }
        if (sCloudBridge != null) {
            sCloudBridge.stopCloudService(mPath);
        }
        LogUtil.d(TAG, "release finish");
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    /**
     * Reports the requested target, e.g. seekTo(125999) reports 125 seconds.
     */
    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
        if (isUsingCache()) {
            mMediaCachingServer.setPlayStatus(
                    2,
                    msec / 1000
            );
        }
    }

    /**
     * Offset and delay default to zero, so these overloads also clear values left by an earlier
     * call.
     */
    @Override
    public void setDataSource(String path) {
        setDataSource(path, 0);
    }

    @Override
    public void setDataSource(String path, int offset) {
        setDataSource(path, offset, 0);
    }

    @Override
    public void setDataSource(String path, int offset, int videoDelay) {
        LogUtil.d(TAG, "setDataSource, path=" + path + ", offset=" + offset
                + ", videoDelay" + videoDelay);

        // The source event also carries the path, so its timestamp can be matched to a given URL.
        long startTime = onUrlSourceParsed(path);
        mPath = path;
        mOffset = offset;
        mVideoDelay = videoDelay;
        boolean isFromCloud = false;
        if (sCloudBridge != null) {
            // A true result ends the work here. No url_local_parsed event is sent, and the wrapped
            // player waits for onGetCloudPlayUrl.
            isFromCloud = sCloudBridge.openCloudPlayUrl(path);
        } 
        if (!isFromCloud) {
            // On the caching path the wrapped player gets its source and prepareAsync only in
            // onCachingPrepared.
            if (isUsingCache()) {
                int ret = mMediaCachingServer.mediaCachingPrepareAsync(
                        mPath,
                        getDecodeType(),
                        "",
                        1,
                        null
                );
    
                // A negative result drops the server for this player's later status and release
                // calls, and the original path is set directly, with the local-parsed event
                // reusing startTime.
                if (ret < 0) {
                    onUrlLocalParsed(false, startTime);
                    mMediaCachingServer = null;
                    mMediaPlayer.setDataSource(path, offset, videoDelay);
                }
            } else {
                onUrlLocalParsed(false, startTime);
                mMediaPlayer.setDataSource(path, offset, videoDelay);
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setDisplay(SurfaceHolder sh, int decodeType) {
        mMediaPlayer.setDisplay(sh, decodeType);
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int invoke(Parcel request, Parcel reply) {
        return mMediaPlayer.invoke(request, reply);
    }

    @Override
    public float getFrameRate() {
        return mMediaPlayer.getFrameRate();
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mMediaPlayer.setOnProgressUpdateListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(listener);
    }

    /**
     * Stamps the local-parsed event with the current clock. It then opens the returned URL, or the
     * stored path if the URL is empty, and calls prepareAsync itself.
     */
    @Override
    public void onCachingPrepared(final String playUrl) {
        LogUtil.d(TAG, "get playing url --> " + playUrl);
        onUrlLocalParsed(true, 0);
        if (!StringUtil.isEmptyString(playUrl)) {
            mMediaPlayer.setDataSource(playUrl, mOffset, mVideoDelay);
            mMediaPlayer.prepareAsync();
        } else {
            /** fall back to the original url **/
            mMediaCachingServer = null;
            mMediaPlayer.setDataSource(mPath, mOffset, mVideoDelay);
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * The remaining caching callbacks are accepted but ignored.
     */
    @Override
    public void onCachingProgressUpdate(int percent) {
    }

    @Override
    public void onCachingRateUpdate(float byteRate) {
    }

    @Override
    public void onCachingDifferentData() {
    }

    @Override
    public void onCachingSpaceEmpty() {
    }

    @Override
    public void onCachingDownloadFinish() {
    }

    @Override
    public void onCachingStatus(int what, int arg1) {
    }

    private long onUrlSourceParsed(String path) {
        LogUtil.d(TAG, "onUrlSourceParsed is invoked. path is " + path);
        long startTime = getCurrentTimeMills_2();
        HashMap<String , Object> map = new HashMap<String, Object>();
        map.put("event_type", "url_source_parsed");
        map.put("time_stamp", startTime);
        map.put("source_path", path);
        AlvilinSettingProxy.getInstance().onLoadStateChanged(map);
        return startTime;
    }

    /**
     * With serverReturn false, both events carry the same stamp, e.g. 1000 and 1000. With true,
     * the current proxy clock is read.
     */
    private void onUrlLocalParsed(boolean serverReturn, long startTime) {
        LogUtil.d(TAG, "onUrlLocalParsed is invoked.");
        HashMap<String , Object> map = new HashMap<String, Object>();
        map.put("event_type", "url_local_parsed");
        map.put("time_stamp", serverReturn ? getCurrentTimeMills_2() : startTime);
        AlvilinSettingProxy.getInstance().onLoadStateChanged(map);
    }

    private long getCurrentTimeMills_2() {
        return AlvilinSettingProxy.getInstance().currentTimeMillis();
    }

    /**
     * Answers are ignored unless their origin matches the current mPath, so a reply for an earlier
     * source does not replace a newer one. An empty cloud URL falls back to the original URL, and
     * either way the wrapped player is prepared here.
     */
    @Override
    public void onGetCloudPlayUrl(String originPlayUrl, String cloudPlayUrl) {
        LogUtil.t(TAG, "onGetCloudPlayUrl >>>>> originPlayUrl : " + originPlayUrl
                 + "   cloudPlayUrl:   " + cloudPlayUrl);
        if (TextUtils.isEmpty(originPlayUrl) || !TextUtils.equals(originPlayUrl, mPath)) {
            return;
        }
        if (!TextUtils.isEmpty(cloudPlayUrl)) {
            mMediaPlayer.setDataSource(cloudPlayUrl, mOffset, mVideoDelay);
        } else {
            mMediaPlayer.setDataSource(originPlayUrl, mOffset, mVideoDelay);
        }
        mMediaPlayer.prepareAsync();
    }
}
