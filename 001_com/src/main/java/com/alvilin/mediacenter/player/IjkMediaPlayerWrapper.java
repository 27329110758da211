/*
 * Adapts an IjkMediaPlayer to the AbsMediaPlayer interface. The static block loads the native
 * decoding libraries once per class load. The constructor creates the native player and registers
 * this wrapper as each of its listeners, so every native callback passes through a forwarding
 * method that hands this wrapper, not the raw player, to the listener stored by the matching
 * setter. start, pause and release set mStayAwake, and setScreenOnWhilePlaying sets
 * mScreenOnWhilePlaying; updateSurfaceScreenOn combines the two onto the current SurfaceHolder.
 * Most calls catch exceptions and fall back to 0, false or doing nothing.
 */
package com.alvilin.mediacenter.player;

import android.os.Parcel;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMediaPlayerWrapper extends AbsMediaPlayer implements
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnBufferingUpdateListener,
		IMediaPlayer.OnSeekCompleteListener,
		IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener {
	private static final String TAG = IjkMediaPlayerWrapper.class
			.getSimpleName();

	static {
		// These stay null unless the NEON check passes, which sends loading to the bundled
		// libraries below.
		File file = null;
		File file2 = null;
		File file3 = null;

		// On NEON devices prefer the so files supplied by the settings proxy,
		// otherwise fall back to the bundled libraries
		boolean enableHarding = DeviceCompatibilitySetting.hasNEON();

		if (enableHarding) {
			file = AlvilinSettingProxy.getInstance().getSoFile(
					"alvilin_soft_decode_ffmepg_arm_so");
			file2 = AlvilinSettingProxy.getInstance().getSoFile(
					"alvilin_soft_decode_sdl_arm_so");
			file3 = AlvilinSettingProxy.getInstance().getSoFile(
					"alvilin_soft_decode_ijkplayer_arm_so");
		}

		try {
			// All three proxy files must be non-null and exist; if any one fails, all three
			// bundled libraries load instead, so a mix of proxy and bundled files is never loaded.
			// Both branches load in the same order.
			if (file == null || !file.exists() || file2 == null
					|| !file2.exists() || file3 == null || !file3.exists()) {
				System.loadLibrary("ijkffmpeg");
				System.loadLibrary("ijksdl");
				System.loadLibrary("ijkplayer");
				LogUtil.t(TAG, " load local ijkplayer soft decode so");
			} else {
				System.load(file.getAbsolutePath());
				System.load(file2.getAbsolutePath());
				System.load(file3.getAbsolutePath());
				LogUtil.t(TAG, "load soft decode so:" + file.getAbsolutePath()
						+ ", " + file2.getAbsolutePath() + ", "
						+ file3.getAbsolutePath());
			}
		} catch (Throwable e1) {
			// Any Throwable, including a failed native load, is only printed, so class
			// initialisation still completes even when the libraries are absent.
			e1.printStackTrace();
		}
	}
	private SurfaceHolder mSurfaceHolder;
	private boolean mStayAwake;

	private boolean mScreenOnWhilePlaying;

	protected OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	protected OnCompletionListener mOnCompletionListener = null;

	protected OnErrorListener mOnErrorListener = null;
	protected OnInfoListener mOnInfoListener = null;
	protected OnPreparedListener mOnPreparedListener = null;
	protected OnProgressUpdateListener mOnProgressUpdateListener = null;

	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	protected OnSeekCompleteListener mOnSeekCompleteListener = null;
	private PowerManager.WakeLock mWakeLock = null;

	private IjkMediaPlayer mMediaPlayer = null;

	protected IjkMediaPlayerWrapper() {
		// A failure here is printed and mMediaPlayer may stay null; the later methods that catch
		// Exception then return their defaults instead of throwing.
		try {
			mMediaPlayer = new IjkMediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			// With start-on-prepared set to 0, preparing does not start playback by itself; the
			// caller must call start() after the prepared callback.
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
					"start-on-prepared", 0);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
					"framedrop", 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new wrapper and native player on every call; nothing is shared between callers.
	 */
	public static IjkMediaPlayerWrapper getInstance() {
		return new IjkMediaPlayerWrapper();
	}

	/**
	 * The screen stays on only when both flags are true, e.g. setScreenOnWhilePlaying(true) then
	 * pause() gives true && false, so keep-screen-on is turned off.
	 */
	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			try {
				mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying
						&& mStayAwake);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCurrentPosition() {
		try {
			// The native position is a long in milliseconds, narrowed to int here.
			return (int) mMediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		try {
			return (int) mMediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public float getFrameRate() {
		float rate = 0;
		try {
			rate = mMediaPlayer.getVideoOutputFramesPerSecond();
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}	
		return rate;
	}

	@Override
	public int getVideoHeight() {
		int height = 0;
		try {
			height = mMediaPlayer.getVideoHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	@Override
	public int getVideoWidth() {
		int width = 0;
		try {
			width = mMediaPlayer.getVideoWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}

	/**
	 * Parcel requests are not supported; the result is always -1.
	 */
	@Override
	public int invoke(Parcel request, Parcel reply) {
		return -1;
	}

	@Override
	public boolean isPlaying() {
		try {
			return mMediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isVlcMediaPlayer() {
		return true;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		if (mOnErrorListener != null) {
			return mOnErrorListener.onError(this, what, extra);
		}
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		if (mOnInfoListener != null) {
			return mOnInfoListener.onInfo(this, what, extra);
		}
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	/**
	 * Lets other code fire the prepared callback directly, without a native event.
	 */
	public void onPrepared() {
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
			int sar_num, int sar_den) {
		// Sizes with a zero or negative dimension are dropped, and the sample aspect ratio is not
		// forwarded.
		if (mOnVideoSizeChangedListener != null && width > 0 && height > 0) {
			try {
				mOnVideoSizeChangedListener.onVideoSizeChangedListener(this,
						width, height);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pause() {
		try {
			mMediaPlayer.pause();
			mStayAwake = false;
			updateSurfaceScreenOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty; preparation works only through prepareAsync, whose completion arrives through
	 * onPrepared.
	 */
	@Override
	public void prepare() {
	}

	@Override
	public void prepareAsync() {
		try {
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		try {
			// Clears the sCurrentMediaPlayer field inherited from AbsMediaPlayer, then lets the
			// screen turn off and forgets the holder before releasing the native player.
			sCurrentMediaPlayer = null;
			mStayAwake = false;
			updateSurfaceScreenOn();

			setDisplay(null);
			mMediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when release threw. After a successful setDisplay(null) the holder is null and
		// this does nothing.
		updateSurfaceScreenOn();

	}

	/**
	 * reset and stop are both empty, so neither changes the native player or the wake flags.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void seekTo(int msec) {
		try {
			mMediaPlayer.seekTo(msec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDataSource(String path) {
		setDataSource(path, null, 0, 0);
	}

	@Override
	public void setDataSource(String path, int decode) {
		setDataSource(path, null, decode, 0);
	}

	@Override
	public void setDataSource(String path, int decode, int network) {
		setDataSource(path, null, decode, network);
	}

	/**
	 * headers, decode and network are accepted but not used. A null path reports error -2002 to
	 * the error listener and returns without touching the native player.
	 */
	private void setDataSource(String path, String headers, int decode,
			int network) {
		Log.d(TAG, "setDataSource() " + path);
		if (path == null) {
			Log.e(TAG, "setDataSource() path is null");
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, -2002, 0);
			}
			return;
		}
		try {
			mMediaPlayer.setDataSource(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		Log.v(TAG, "software decode, set pixel format to RGBA_8888");
		// Passing null only forgets the holder; the native player keeps whatever surface it last
		// had.
		mSurfaceHolder = sh;
		try {
			if (sh != null) {
				Log.i(TAG, "will attach display");
				mMediaPlayer.setSurface(sh.getSurface());
			} else {
				Log.i(TAG, "will detach display");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		updateSurfaceScreenOn();
	}

	/**
	 * Attaches the holder's surface after applying the given pixel format.
	 */
	@Override
	public void setDisplay(SurfaceHolder sh, int format) {
		mSurfaceHolder = sh;
		try {
			if (sh != null) {
				Log.i(TAG, "will attach display");
				// The pixel format is applied to the holder before its surface is handed to the
				// native player.
				sh.setFormat(format);
				mMediaPlayer.setSurface(sh.getSurface());
			} else {
				Log.i(TAG, "will detach display");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		updateSurfaceScreenOn();
	}

	@Override
	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener onBufferingUpdateListener) {
		this.mOnBufferingUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public void setOnCompletionListener(
			OnCompletionListener onCompletionListener) {
		this.mOnCompletionListener = onCompletionListener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.mOnErrorListener = onErrorListener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener onInfoListener) {
		this.mOnInfoListener = onInfoListener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.mOnPreparedListener = onPreparedListener;
	}

	@Override
	public void setOnProgressUpdateListener(
			OnProgressUpdateListener onProgressUpdateListener) {
		this.mOnProgressUpdateListener = onProgressUpdateListener;
	}

	@Override
	public void setOnSeekCompleteListener(
			OnSeekCompleteListener onSeekCompleteListener) {
		this.mOnSeekCompleteListener = onSeekCompleteListener;
	}

	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mOnVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// The holder is updated only when the value actually changes.
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	@Override
	public void setSurface(Surface surface) {
		// Unlike the other methods, this call is not wrapped, so an exception from the native
		// player reaches the caller.
		mMediaPlayer.setSurface(surface);
	}


	@Override
	public void start() {
		try {
			// mStayAwake is set only after the native start returns; if start throws, the
			// screen-on state is left unchanged.
			mMediaPlayer.start();
			mStayAwake = true;
			updateSurfaceScreenOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
	}
}
