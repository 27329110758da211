/*
 * Hosts a TVK media player that draws into this view and keeps the user and video info it was last
 * opened with. CreateMediaPlayer builds the player and wires the internal callbacks.
 * OpenMediaPlayer stores the infos, applies the config map and opens playback.
 * switchVideoDefinition later reopens the same player with those stored infos, and recycle stops
 * the player or stops and releases it. The preparing, prepared, info, completion and error
 * callbacks are posted through getHandler() to the Rotate listener fields, while the net video
 * info callback writes mCurrentDefinition directly. CreateMediaPlayer must run before
 * OpenMediaPlayer does any playing, and a definition switch reuses whatever the last open or
 * setPlayingVideoInfo left behind.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.mediaplayer.KTTV_IMediaPlayerInstance;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoView;

import java.util.Map;

/**
 * Hosts one TVK player and re-posts its callbacks onto this view's handler before passing them to
 * the Rotate listeners.
 */
public class RotatePlayerVideoOriginalView extends TVK_PlayerVideoView {

    private static final String TAG = "RotatePlayerVideoOriginalView";

    /**
     * Set once in initView. Every openMediaPlayer call passes this context, even though
     * CreateMediaPlayer builds the player from the context it is given.
     */
    Context mContext;
    /**
     * Read only by switchVideoDefinition, to pick the position that the reopened stream starts
     * from.
     */
    private RotatePlayerVideoView.VideoDataSyncImpl mVideoDataSyncImpl;
    /**
     * Receives preparing and prepared events from the posted callbacks, and
     * onVideoSwitchDefinition directly from switchVideoDefinition on the caller's thread.
     */
    private RotateInstance.OnVideoPrepareListener mOnVideoPrepareListener;
    private RotateInstance.OnInfoChangedListener mOnInfoChangedListener;
    private RotateInstance.OnVideoCompletionListener mOnVideoCompletionListener;
    private RotateInstance.OnVideoErrorListener mOnVideoErrorListener;

    private RotateInterface.OnMediaPlayerListener mOnMediaPlayerListener;
    /**
     * Applied only inside OpenMediaPlayer. A definition switch reopens with the stored video info,
     * which already carries these entries from the last open.
     */
    private Map<String, String> mConfigMap;

    /**
     * Set this before CreateMediaPlayer to receive the player instance, and before OpenMediaPlayer
     * for the map to be applied.
     */
    public void setOnMediaPlayerListener(RotateInterface.OnMediaPlayerListener lsn,Map<String, String> configMap) {
        this.mOnMediaPlayerListener = lsn;
        this.mConfigMap = configMap;
    }

    /***********************************通用接口*******************************/
    public RotatePlayerVideoOriginalView(Context context) {
        super(context);
        // Both constructors share this setup, so a view built either way starts with its context
        // stored and focus disabled.
        initView(context);
    }

    public RotatePlayerVideoOriginalView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay) {
        super(context, isZOrderOnTop, isZOrderMediaOverlay);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        makeVideoView();
        // Keeps the video surface itself from taking focus.
        this.setFocusable(false);
    }

    private void makeVideoView(){
    }

    /**
     * Null means no player. It is assigned by CreateMediaPlayer, which can leave it null when the
     * factory returns nothing, and it is set back to null by recycle(0).
     */
    private TVK_IMediaPlayer mTVK_IMediaPlayer;
    TVK_NetVideoInfo mTVK_NetVideoInfo;
    /**
     * These two hold the arguments of the last OpenMediaPlayer call that had non-null video info,
     * and switchVideoDefinition passes them back to the player.
     */
    private TVK_PlayerVideoInfo mVideoInfo;
    private TVK_UserInfo mUserInfo;
    /**
     * Written by switchVideoDefinition and by the net video info callback. Callers should read it
     * through getVideoDefinition, which supplies the default.
     */
    public String mCurrentDefinition;


    /*
     * true：播放器创建成功，false：创建失败
     */
    public boolean CreateMediaPlayer(Context context) {
        // Returns false for a null context or when the factory yields no player. In the second
        // case any earlier player has already been released and the field is left null.
        boolean ret = false;
        TVCommonLog.i(TAG, "### CreateMediaPlayer.");
        if (context != null) {
            if (mTVK_IMediaPlayer != null) {
                // Mode 0 detaches listeners and releases the old player, so at most one player is
                // held at a time.
                recycle(0);
            }

            // Passing this view ties the player's rendering to this surface.
            mTVK_IMediaPlayer = TVK_SDKMgr.getProxyFactory().createMediaPlayer(context, this);
            if (mTVK_IMediaPlayer == null) {
                TVCommonLog.i(TAG, "### CreateMediaPlayer err.");
            } else {
                // These six listeners are the internal adapters below. Each one is among the
                // listeners that recycle(0) sets back to null.
                mTVK_IMediaPlayer.setOnErrorListener(mOnErrorListener);
                mTVK_IMediaPlayer.setOnVideoPreparingListener(mOnVideoPreparingListener);
                mTVK_IMediaPlayer.setOnVideoPreparedListener(mOnVideoPreparedListener);
                mTVK_IMediaPlayer.setOnInfoListener(mOnInfoListener);
                mTVK_IMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mTVK_IMediaPlayer.setOnNetVideoInfoListener(mOnNetVideoInfoListener);

                // The listener only sees players created while it is set. Setting it later gives
                // no callback for the current player.
                if (mOnMediaPlayerListener != null) {
                    TVCommonLog.i(TAG, "### onMediaPlayerInstance.");
                    KTTV_IMediaPlayerInstance IMediaPlayer = new KTTV_IMediaPlayerInstance(mTVK_IMediaPlayer);
                    mOnMediaPlayerListener.onMediaPlayerInstance(IMediaPlayer);
                }

                ret = true;
            }
        }

        return ret;
    }

    //mTVK_IMediaPlayer.stop当前播放，play新的视频
    public void OpenMediaPlayer(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String lastDefinition, long startPos,
                                        long endPos) {
        // A null videoInfo is logged and ignored, and the stored infos keep their previous values.
        // userInfo is stored as given, with no null check.
        TVCommonLog.i(TAG, "### OpenMediaPlayer lastDefinition:" + lastDefinition + ",startPos:" + startPos);

        if (videoInfo == null) {
            TVCommonLog.i(TAG, "OpenMediaPlayer videoInfo == null");
        } else {
            // The infos are stored before the player check, so an open made without a player still
            // sets what a later switch or setNextVideoInfo relies on.
            this.mVideoInfo = videoInfo;
            this.mUserInfo = userInfo;
            if (mConfigMap != null) {
                // The entries are written into the caller's videoInfo object on every open.
                for (Map.Entry<String, String> entry : mConfigMap.entrySet()) {
                    TVCommonLog.e(TAG, "### OpenMediaPlayer setConfigMap key:" + entry.getKey() + ", value:" + entry.getValue());
                    mVideoInfo.setConfigMap(entry.getKey(), entry.getValue());
                }
            }

            if (mTVK_IMediaPlayer != null) {
                // The window type is reset to 0 on every open, overriding what the caller set on
                // videoInfo.
                videoInfo.setPlayWindowType(0);
                mTVK_IMediaPlayer.stop();
                mTVK_IMediaPlayer.openMediaPlayer(this.mContext, this.mUserInfo, this.mVideoInfo, lastDefinition, startPos, endPos);
            }else{
                TVCommonLog.e(TAG, "### OpenMediaPlayer mTVK_IMediaPlayer null.");
            }

        }
    }
    /*
     * recycle_mode = 0, stop视频并release播放器 recycle_mode = 1, stop视频 recycle_mode = 2, stop视频
     */
    public void recycle(int recycle_mode) {
        // Does nothing when no player exists. Modes 1 and 2 both only stop and keep the player and
        // its listeners, and any other mode value changes nothing.
        TVCommonLog.i(TAG, "### recycle recycle_mode:" + recycle_mode);

        if (mTVK_IMediaPlayer != null) {
            boolean ret = false;
            switch (recycle_mode) {
                case 0:
                    // Listeners are cleared before stop and release, so no further player events
                    // reach this view through them.
                    mTVK_IMediaPlayer.setOnErrorListener(null);
                    mTVK_IMediaPlayer.setOnVideoPreparingListener(null);
                    mTVK_IMediaPlayer.setOnVideoPreparedListener(null);
                    mTVK_IMediaPlayer.setOnVideoSizeChangedListener(null);
                    mTVK_IMediaPlayer.setOnNetVideoInfoListener(null);
                    mTVK_IMediaPlayer.setOnInfoListener(null);
                    mTVK_IMediaPlayer.setOnPreAdListener(null);
                    mTVK_IMediaPlayer.setOnLogoPositonlistener(null);
                    mTVK_IMediaPlayer.setOnCompletionListener(null);
                    mTVK_IMediaPlayer.stop();
                    mTVK_IMediaPlayer.release();
                    mTVK_IMediaPlayer = null;
                    ret = true;
                    break;
                case 1:
                    mTVK_IMediaPlayer.stop();
                    ret = true;

                    break;
                case 2:
                    mTVK_IMediaPlayer.stop();
                    ret = true;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 切换到确定清晰度
     *
     * @param definitionName 清晰度
     * @return -1：无需切换 -2：播放器空 0：成功
     */
    public int switchVideoDefinition(String definitionName) {
        // Returns -2 without a player, and -1 when the name equals the current definition, which
        // reads as "shd" before any is reported. Otherwise the prepare listener is told first,
        // then playback stops and reopens at the current position.
        TVCommonLog.i(TAG, "### switchVideoDefinition def:" + definitionName);

        if (mTVK_IMediaPlayer == null) {
            return -2;
        }

        // Example: with no definition reported yet, lastDef is "shd". A request for "shd" returns
        // -1, and a request for "hd" notifies the listener with "hd" and reopens.
        String lastDef = getVideoDefinition();

        int code = 0;
        // TextUtils.equals handles null, so a null definitionName never equals the "shd" fallback
        // and goes on to reopen.
        if (TextUtils.equals(lastDef, definitionName)) {
            TVCommonLog.i(TAG, "### switchVideoDefinition def equal return.");
            return -1;
        } else if (mOnVideoPrepareListener != null) {
            mOnVideoPrepareListener.onVideoSwitchDefinition(definitionName);
        }

        // Without a data sync source the switch restarts from position 0.
        long currentPostion = 0;
        if (mVideoDataSyncImpl != null) {
            // The position is read before recycle(2) stops playback.
            currentPostion = mVideoDataSyncImpl.getCurrentPosition();
        }

        // Mode 2 stops without releasing, so the same player reopens with the stored user and
        // video info.
        recycle(2);

        TVCommonLog.i(TAG, "### switchVideoDefinition definitionName:" + definitionName + ",startPos:" + currentPostion);
        // The stored mVideoInfo is used here, so info replaced through setPlayingVideoInfo takes
        // effect on this reopen.
        mTVK_IMediaPlayer.openMediaPlayer(this.mContext, this.mUserInfo, this.mVideoInfo, definitionName, currentPostion,
                0);
        // Set at once. A later net video info callback overwrites it with the definition the
        // player reports.
        mCurrentDefinition = definitionName;


        // code is never changed from 0, so any call that reaches this point returns 0.
        return code;
    }

    public boolean isPlayerCreated() {
        // True from a successful CreateMediaPlayer until recycle(0).
        return mTVK_IMediaPlayer != null;
    }

    /**
     * 设置下次循环播放的vid，仅播放器已经启动后有效。
     *
     * @param videoInfo
     */
    public void setNextVideoInfo(TVK_PlayerVideoInfo videoInfo, String definition) {
        // The call is dropped silently until a player exists and OpenMediaPlayer or
        // setPlayingVideoInfo has stored video info.
        if (mTVK_IMediaPlayer == null || mVideoInfo == null){
            return;
        }
        // The definition is passed on unchanged and does not update mCurrentDefinition.
        mTVK_IMediaPlayer.setNextLoopVideoInfo(videoInfo, definition);
    }
    public void setPlayingVideoInfo(TVK_PlayerVideoInfo videoInfo){
        // Replaces the info that switchVideoDefinition reopens with.
        mVideoInfo = videoInfo;
    }

    public String getVideoDefinition() {
        // Null or empty falls back to "shd".
        return TextUtils.isEmpty(mCurrentDefinition) ? "shd" : mCurrentDefinition;
    }

    /*********************************同步视频数据********************************/

    public void setmVideoDataSyncImpl(RotatePlayerVideoView.VideoDataSyncImpl mVideoDataSyncImpl) {
        // The source can be set or replaced at any time, because it is read only when a switch
        // happens.
        this.mVideoDataSyncImpl = mVideoDataSyncImpl;
    }

    /**
     * Each adapter below that posts runs its Rotate listener on the thread of this view's handler
     * rather than on the player's callback thread.
     */
    private TVK_IMediaPlayer.OnVideoPreparingListener mOnVideoPreparingListener = new TVK_IMediaPlayer.OnVideoPreparingListener() {

        @Override
        public void onVideoPreparing(TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "### onVideoPreparing");
            // The listener field is read when the posted task runs, so a listener changed in
            // between gets the event.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (mOnVideoPrepareListener != null) {
                        mOnVideoPrepareListener.onVideoPreparing();
                    }
                }
            });
        }
    };
    private TVK_IMediaPlayer.OnVideoPreparedListener mOnVideoPreparedListener = new TVK_IMediaPlayer.OnVideoPreparedListener() {

        @Override
        public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "### onVideoPrepared");
            // Same pattern as preparing: the prepare listener field is checked for null when the
            // task runs, not when the event arrives.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (mOnVideoPrepareListener != null) {
                        mOnVideoPrepareListener.onVideoPrepared();
                    }
                }
            });
        }
    };
    private TVK_IMediaPlayer.OnInfoListener mOnInfoListener = new TVK_IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(final TVK_IMediaPlayer mpImpl, final int what, final Object extra) {
            TVCommonLog.i(TAG, "### mOnInfoListener");
            // Always returns false. The listener runs later on the handler, so its outcome cannot
            // affect this return value.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoChangedListener != null) {
                        mOnInfoChangedListener.onInfo(mpImpl, what, extra);
                    }
                }
            });

            return false;
        }
    };

    private TVK_IMediaPlayer.OnCompletionListener mOnCompletionListener = new TVK_IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(final TVK_IMediaPlayer mpImpl) {
            TVCommonLog.i(TAG, "### mOnCompletionListener");
            // Completion carries no player arguments to the Rotate listener. Only the fact of
            // completion is passed on.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (mOnVideoCompletionListener != null) {
                        mOnVideoCompletionListener.onCompletion();
                    }
                }
            });

        }
    };

    private TVK_IMediaPlayer.OnErrorListener mOnErrorListener = new TVK_IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(final TVK_IMediaPlayer mpImpl, final int model, final int what, final int extra,
                               final String detailInfo, final Object subErrorObj) {
            TVCommonLog.i(TAG, "### onError");

            // The error arguments are final so the posted task can pass all five on unchanged to
            // the error listener.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (mOnVideoErrorListener != null) {
                        mOnVideoErrorListener.onError(model, what, extra, detailInfo, subErrorObj);
                    }
                }
            });
            // Always returns false. The error listener is only reached through the posted task.
            return false;
        }
    };

    private TVK_IMediaPlayer.OnNetVideoInfoListener mOnNetVideoInfoListener = new TVK_IMediaPlayer.OnNetVideoInfoListener(){

        @Override
        public void onNetVideoInfo(TVK_IMediaPlayer mpImpl, TVK_NetVideoInfo netVideoInfo) {
            // The name stored here is what switchVideoDefinition compares a request against, so
            // after a switch it replaces the requested name with the one the player reports.
            TVK_NetVideoInfo.DefnInfo curDef = netVideoInfo.getCurDefinition();
            // Not posted: the field is updated on whatever thread delivers this callback.
            mCurrentDefinition = curDef.getmDefn();
            TVCommonLog.i(TAG, "### mOnNetVideoInfoListener current def:" + mCurrentDefinition);

        }
    };


    /**
     * These setters may be called before or after CreateMediaPlayer. The player is wired to the
     * internal adapters, which look up these fields only when each posted task runs.
     */
    public void setOnVideoPrepareListener(RotateInstance.OnVideoPrepareListener onVideoPrepareListener) {
        this.mOnVideoPrepareListener = onVideoPrepareListener;
    }

    public void setOnInfoListener(RotateInstance.OnInfoChangedListener onInfoChangedListener){
        // Named setOnInfoListener, but it sets the Rotate info listener. The player's own info
        // listener stays fixed to the internal adapter.
        this.mOnInfoChangedListener = onInfoChangedListener;
    }

    public void setOnVideoCompletionListener(RotateInstance.OnVideoCompletionListener onVideoCompletionListener) {
        this.mOnVideoCompletionListener = onVideoCompletionListener;
    }

    public void setOnVideoErrorListener(RotateInstance.OnVideoErrorListener onVideoErrorListener) {
        // Passing null stops error delivery, because the posted task checks the field before
        // calling it.
        this.mOnVideoErrorListener = onVideoErrorListener;
    }
}
