/*
 * Presents the KTTV player interface on top of a wrapped TVK_IMediaPlayer. Most calls are
 * forwarded unchanged. Each listener setter wraps the caller's listener in a TVK adapter that
 * reports this instance as the player. Before opening or switching definition, the video info gets
 * extra request, config and report parameters. When LOGIN_COOKIE_SETTING is 1, the user info's
 * cookie and open-api fields are rebuilt from the SDK's current login. The open calls fill
 * playerVideoInfo and startPosition, which the prepared and stop paths use for start and stop
 * playback reports. The net-video-info and completion adapters share the pre-video fields that
 * decide when the VIP charge listener fires, so those hooks run only while the matching listeners
 * are set.
 */
package com.tencent.ktsdk.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.QRCodeUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.ktsdk.report.AllLocalConfigMng;
import com.tencent.ktsdk.report.IRSIVTDataReport;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.WanIpInfoManager;
import com.tencent.ktsdk.vipcharge.LoginExpireCheck;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.tads.main.AppAdConfig;
import com.tencent.tads.view.CommonLPTitleBar;
import com.tencent.tads.view.TadServiceHandler;

import java.util.HashMap;
import java.util.Map;

public class KTTV_IMediaPlayerInstance implements KTTV_IMediaPlayer {
    private static final String TAG = "KTTV_IMediaPlayerInstance";
    /**
     * Wrapped player that every forwarding method calls without a null check, so the constructor
     * must receive a non-null instance.
     */
    TVK_IMediaPlayer mMediaplayer = null;
    /**
     * Fired from the net-video-info and completion adapters when a pre-video limit is reached;
     * left null, no charge callback is made.
     */
    OnPlayerVipChargeListener mPlayerVipChargeLsn = null;

    /**
     * Set by openMediaPlayerParamHandle so switchDefinition(String) can replay the full decorated
     * path. These hold the caller's objects by reference, so later changes the caller makes to
     * them show up on replay.
     */
    private KTTV_UserInfo mLastUserInfo;
    private KTTV_PlayerVideoInfo mLastVideoInfo;

    /**
     * Updated on every net-video-info callback: true with a scaled duration when getSt() returns
     * 8; otherwise false with -1. A duration of 0 triggers the charge right away, and a positive
     * one triggers it at completion.
     */
    private boolean mIsPreVideo = false;
    private long mPreVideoDuration = 0;

    /**
     * Offset passed to the start report. It is set from playerOffset by openMediaPlayer, from
     * routeOffset by the URL open that takes video info, and reset to 0 by stop.
     */
    private long startPosition = 0;
    /**
     * Set only after a start report has been sent, so stop sends a stop report only for a session
     * that was reported as started.
     */
    private boolean isReportStart = false;
    /**
     * Video info from the last full open call. Its vid and cid go into the start, stop and network
     * reports, and stop clears it.
     */
    private KTTV_PlayerVideoInfo playerVideoInfo;

    /**
     * Rebuilds the login fields of user_info in place from the SDK's current login type. It logs
     * the old values with the cookie and access token masked as "***", clears the cookie and
     * open-api, then fills one set based on getKtLogin(). A null user_info is ignored.
     */
    private static void checkLoginCookieEnclosed(KTTV_UserInfo user_info) {
        if (user_info == null) {
            return;
        }

        String oldCookie = user_info.getLoginCookie();
        // Only whether an access token exists is logged, never its value; openId, appid and pf
        // appear as they are.
        String oldOpenApi =
                "openId:" + user_info.getOpenId() + ",accessToken:"
                        + (TextUtils.isEmpty(user_info.getAccessToken()) ? "" : "***")
                        + ",appid:" + user_info.getOauthConsumeKey() + ",pf:" + user_info.getPf();
        TVCommonLog.i(TAG, "### openMediaPlayer userCookie:" + (TextUtils.isEmpty(oldCookie) ? "" : "***"));
        TVCommonLog.i(TAG, "### openMediaPlayer userOpenApi:" + oldOpenApi);

        // 每次都重新设置登陆信息
        // 清空cookie
        user_info.setLoginCookie("");

        // 清空openapi信息
        user_info.setOpenApi("", "", "", "");

        // 重新设置cookie and open api
        String last_login = TvTencentSdk.getmInstance().getKtLogin();
        // Comparing from the literal side keeps a null login type from throwing; null then falls
        // through to the final cookie branch.
        if ("qq".equalsIgnoreCase(last_login)) {
            user_info.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_QQ);
            // For "qq" only the open-api fields are set, with "qzone" as pf. The cookie stays
            // empty from the clearing step above.
            user_info.setOpenApi(TvTencentSdk.getmInstance().getOpenId(),
                    TvTencentSdk.getmInstance().getAccessToken(),
                    TvTencentSdk.getmInstance().getAppid(), "qzone");
            String openapi = "openId:" + user_info.getOpenId() + ",accessToken:"
                    + (TextUtils.isEmpty(user_info.getAccessToken()) ? "" : "***")
                    + ",appid:" + user_info.getOauthConsumeKey()
                    + ",pf:" + user_info.getPf();
            TVCommonLog.i(TAG, "### openMediaPlayer openApi:" + openapi);
        } else if ("wx".equalsIgnoreCase(last_login)) {
            user_info.setLogintype(KTTV_UserInfo.LOGINTYPE.LOGIN_WX);
            // Builds a semicolon-separated cookie such as
            // "vuserid=A;vusession=B;main_login=wx;openid=C;appid=D;access_token=E". A getter
            // returning null is concatenated as the text "null".
            String strCookie = "";
            strCookie += "vuserid=" + TvTencentSdk.getmInstance().getVuserId();
            strCookie += ";vusession=" + TvTencentSdk.getmInstance().getVuSession();
            strCookie += ";main_login=wx";
            strCookie += ";openid=" + TvTencentSdk.getmInstance().getOpenId();
            strCookie += ";appid=" + CommonShellAPI.getmInstance().getWXAppid();
            strCookie += ";access_token=" + TvTencentSdk.getmInstance().getAccessToken();
            TVCommonLog.i(TAG, "### openMediaPlayer wx cookie:***");
            user_info.setLoginCookie(strCookie);
        } else {
            // Covers every other value, including empty or null. The cookie carries only vuserid,
            // vusession and main_login=vu, with no open-api data.
            user_info.setLogintype(KTTV_UserInfo.LOGINTYPE.OTHERS);
            String strCookie = "";
            strCookie += "vuserid=" + TvTencentSdk.getmInstance().getVuserId();
            strCookie += ";vusession=" + TvTencentSdk.getmInstance().getVuSession();
            strCookie += ";main_login=vu";
            TVCommonLog.i(TAG, "### openMediaPlayer cookie:***");
            user_info.setLoginCookie(strCookie);
            TVCommonLog.i(TAG, "### openMediaPlayer Cookie:***");
        }
    }

    /**
     * Prepares the parameters shared by both full open paths. It saves the user info, decorates
     * videoInfo with report, capability, definition-source and version fields, applies the extend
     * and pay parameters, optionally rebuilds login data, and records both objects. Callers run it
     * before converting to TVK types so the conversion sees every added field.
     */
    private void openMediaPlayerParamHandle(KTTV_UserInfo user_info,
                                            KTTV_PlayerVideoInfo videoInfo,
                                            String defn) {

        PlayerUtils.savePlayUserInfo(user_info);

        // With null videoInfo the decoration is skipped, but the PlayerUtils calls below still
        // receive it and the null is recorded as mLastVideoInfo.
        if (videoInfo != null) {
            // 添加play extra info。
            String strExtraInfo =
                    KtcpMtaSdk.getPlayerReportString("", "", "",
                            videoInfo.getOtherParams("vod_loop_flag"));
            // A missing report map is created only when there is extra info to store.
            // setReportInfoMap then attaches the new map, because a fresh HashMap is not yet held
            // by videoInfo.
            Map<String, String> map = videoInfo.getReportInfoMap();
            if (strExtraInfo != null) {
                if (map == null) {
                    map = new HashMap<>();
                }
                // Extra info is cut to at most 2048 characters via getLengthLimitedString before
                // it goes into the report map.
                map.put("extraInfo", PlayerUtils.getLengthLimitedString(strExtraInfo, 2048));
                videoInfo.setReportInfoMap(map);
            }


            Map<String, String> mapExtraRequestParams = videoInfo.getExtraRequestParamsMap();
            if (mapExtraRequestParams != null) {
                // An hevclv value of "31", compared case-insensitively, turns on the hevc
                // capability config. The key is then removed in every case, so hevclv itself is
                // never sent among the extra request params.
                if ("31".equalsIgnoreCase(mapExtraRequestParams.get("hevclv"))) {
                    videoInfo.addConfigMap("sysplayer_hevc_cap", "1");
                }
                mapExtraRequestParams.remove("hevclv");
            }

            // 在getvinfo请求中添加4k能力值。
            if (CommonShellAPI.getmInstance().isSupport4K()) {
                videoInfo.addConfigMap("sysplayer_hevc_cap", "1");
            }

            // Definition source for an open: "1" when the definition is empty, null or "auto", and
            // "3" for any named definition. switchDefinition uses "2" instead.
            if (TextUtils.isEmpty(defn) || "auto".equalsIgnoreCase(defn)) {
                videoInfo.addExtraRequestParamsMap("defnsrc", "1");
            } else {
                videoInfo.addExtraRequestParamsMap("defnsrc", "3");
            }

            // The version number is turned into a string by concatenating it with an empty string.
            videoInfo.addExtraRequestParamsMap("incver",
                    PlayerUtils.getGetVinfoIncVer() + "");
        }

        PlayerUtils.setPlayExtendParam(videoInfo, null);
        PlayerUtils.setDefPayParam(videoInfo, null);

        // 如果设置了登陆信息覆盖,就进行覆盖
        if (AllLocalConfigMng.LOGIN_COOKIE_SETTING == 1) {
            checkLoginCookieEnclosed(user_info);
        }

        //记录userinfo 和 playervideoinfo 供switchDefinition(def)使用
        mLastUserInfo = user_info;
        mLastVideoInfo = videoInfo;
    }

    /**
     * Only stores the player; no listener or report state is set until the matching setters or
     * open calls run.
     */
    public KTTV_IMediaPlayerInstance(TVK_IMediaPlayer para_mediaplayer) {
        mMediaplayer = para_mediaplayer;
    }

    @Override
    public void setDisPlay(SurfaceHolder disPlay) {
    }

    @Override
    public void onClickPause(ViewGroup v) {
        mMediaplayer.onClickPause(v);
    }

    @Override
    public void setVideoScaleParam(int width, int height, float scale) {
        mMediaplayer.setVideoScaleParam(width, height, scale);
    }

    @Override
    public int captureImageInTime(int width, int height)
            throws IllegalStateException, IllegalArgumentException, IllegalAccessException {
        return mMediaplayer.captureImageInTime(width, height);
    }

    /**
     * Listener setters share one pattern: null clears the wrapped player's listener, and otherwise
     * an anonymous TVK adapter forwards each callback with the TVK player argument replaced by
     * this instance, so callers only see the KTTV type.
     */
    @Override
    public void setOnCaptureImageListener(final OnCaptureImageListener lis) {
        if (null == lis) {
            mMediaplayer.setOnCaptureImageListener(null);
            return;
        }
        TVK_IMediaPlayer.OnCaptureImageListener tcl = new TVK_IMediaPlayer.OnCaptureImageListener() {
            @Override
            public void onCaptureImageFailed(TVK_IMediaPlayer mp, int errType, int errCode) {
                lis.onCaptureImageFailed(KTTV_IMediaPlayerInstance.this, errType, errCode);
            }

            @Override
            public void onCaptureImageSucceed(TVK_IMediaPlayer mp, int width, int height, int frameType, Bitmap bitmap) {
                lis.onCaptureImageSucceed(KTTV_IMediaPlayerInstance.this, width, height, frameType, bitmap);
            }
        };
        mMediaplayer.setOnCaptureImageListener(tcl);
    }

    /**
     * Converts the user info straight through; unlike the open paths, no login override or saving
     * via PlayerUtils takes place.
     */
    @Override
    public void updateUserInfo(KTTV_UserInfo user_info) {
        mMediaplayer.updateUserInfo(DataClassConvertUtil.UserInfo_kttv2tvk(user_info));
    }

    @Override
    public long getCurrentPostion() {
        return mMediaplayer.getCurrentPostion();
    }

    @Override
    public void start() {
        mMediaplayer.start();
    }

    @Override
    public long getDuration() {
        return mMediaplayer.getDuration();
    }

    @Override
    public void subtitleOpen() {
        return;
    }

    @Override
    public void subtitleClose() {
        return;
    }

    @Override
    public long getPlayedTime() {
        return mMediaplayer.getPlayedTime();
    }

    /**
     * The view must be a KTTV_IVideoViewBaseInstance, because the cast unwraps its inner
     * mIVideoViewBase; any other implementation throws ClassCastException.
     */
    @Override
    public void updatePlayerVideoView(KTTV_IVideoViewBase view) {
        KTTV_IVideoViewBaseInstance KTTV_IVideoViewBaseInstance = (KTTV_IVideoViewBaseInstance) view;
        mMediaplayer.updatePlayerVideoView(KTTV_IVideoViewBaseInstance.mIVideoViewBase);
    }

    @Override
    public int getVideoWidth() {
        return mMediaplayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaplayer.getVideoHeight();
    }

    @Override
    public int getBufferPercent() {
        return mMediaplayer.getBufferPercent();
    }

    @Override
    public String getStreamDumpInfo() {
        return mMediaplayer.getStreamDumpInfo();
    }

    /**
     * Forwards all five mid-ad callbacks; the boolean from onMidAdRequest is the caller's answer,
     * passed back to the wrapped player unchanged.
     */
    @Override
    public void setOnMidAdListener(final OnMidAdListener lis) {
        if (null == lis) {
            mMediaplayer.setOnMidAdListener(null);
            return;
        }
        TVK_IMediaPlayer.OnMidAdListener tcl = new TVK_IMediaPlayer.OnMidAdListener() {

            @Override
            public boolean onMidAdRequest(TVK_IMediaPlayer mp) {
                return lis.onMidAdRequest(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onMidAdStartCountdown(TVK_IMediaPlayer mp, long totalDuration, long remainTime) {
                lis.onMidAdStartCountdown(KTTV_IMediaPlayerInstance.this, totalDuration, remainTime);
            }

            @Override
            public void onMidAdPlayCompleted(TVK_IMediaPlayer mp) {
                lis.onMidAdPlayCompleted(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onMidAdEndCountdown(TVK_IMediaPlayer mp, long remainTime) {
                lis.onMidAdEndCountdown(KTTV_IMediaPlayerInstance.this, remainTime);

            }

            @Override
            public void onMidAdCountdown(TVK_IMediaPlayer mp, long lPlayBackTime) {
                lis.onMidAdCountdown(KTTV_IMediaPlayerInstance.this, lPlayBackTime);
            }
        };
        mMediaplayer.setOnMidAdListener(tcl);
    }

    /**
     * Besides forwarding, this adapter sends the start report. The caller's callback runs first,
     * then, if an open call left playerVideoInfo set, the start is reported with startPosition and
     * isReportStart is raised. With no prepared listener set, no start report is sent.
     */
    @Override
    public void setOnVideoPreparedListener(final OnVideoPreparedListener lis) {
        if (null == lis) {
            mMediaplayer.setOnVideoPreparedListener(null);
            return;
        }
        TVK_IMediaPlayer.OnVideoPreparedListener tcl = new TVK_IMediaPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                lis.onVideoPrepared(KTTV_IMediaPlayerInstance.this);
                if (null != playerVideoInfo) {
                    TVCommonLog.i(TAG, "IRS start report. cid: " + playerVideoInfo.getCid()
                            + ", vid: " + playerVideoInfo.getVid());
                    IRSIVTDataReport.getInstance().reportIRSStartPlayer(
                            playerVideoInfo.getVid(), playerVideoInfo.getCid(),
                            0, startPosition);
                    isReportStart = true;
                }
            }
        };
        mMediaplayer.setOnVideoPreparedListener(tcl);
    }

    @Override
    public void setOnVideoPreparingListener(final OnVideoPreparingListener lis) {
        if (null == lis) {
            mMediaplayer.setOnVideoPreparingListener(null);
            return;
        }
        TVK_IMediaPlayer.OnVideoPreparingListener tcl = new TVK_IMediaPlayer.OnVideoPreparingListener() {
            @Override
            public void onVideoPreparing(TVK_IMediaPlayer mp) {
                lis.onVideoPreparing(KTTV_IMediaPlayerInstance.this);
            }
        };
        mMediaplayer.setOnVideoPreparingListener(tcl);
    }

    /**
     * Position and duration are read before the wrapped stop so the report carries the values from
     * the session being ended.
     */
    @Override
    public void stop() {
        TVCommonLog.i(TAG, "###stop");
        long position = mMediaplayer.getCurrentPostion();
        long duration = mMediaplayer.getDuration();
        mMediaplayer.stop();

        if (null != playerVideoInfo) {
            TVCommonLog.i(TAG, "IRS stop report., cid: " + playerVideoInfo.getCid()
                    + ", vid: " + playerVideoInfo.getVid() + ", position: " + position
                    + ", isReportStart: " + isReportStart);
            // A stop report is sent only after a matching start report. Clearing playerVideoInfo
            // and startPosition means a second stop, or a stop without a new open, reports
            // nothing.
            if (isReportStart) {
                IRSIVTDataReport.getInstance().reportIRSStopPlayer(
                        playerVideoInfo.getVid(), playerVideoInfo.getCid(), duration, position);
            }
            playerVideoInfo = null;
            startPosition = 0;
        }
        // Reset outside the null check so the flag never carries into the next session.
        isReportStart = false;
    }

    @Override
    public void release() {
        mMediaplayer.release();
    }

    @Override
    public void seekTo(int msec) {
        mMediaplayer.seekTo(msec);
    }

    /**
     * After the caller's callback, a pre-video with a positive limit fires the VIP charge
     * listener. For example, getPrePlayTime() of 6 gives 6000 and fires here, while 0 fires in the
     * net-video-info adapter instead, and -1 for a normal video never fires.
     */
    @Override
    public void setOnCompletionListener(final OnCompletionListener lis) {
        if (null == lis) {
            mMediaplayer.setOnCompletionListener(null);
            return;
        }
        TVK_IMediaPlayer.OnCompletionListener tcl = new TVK_IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(TVK_IMediaPlayer mp) {
                lis.onCompletion(KTTV_IMediaPlayerInstance.this);

                if (mIsPreVideo && mPreVideoDuration > 0 && null != mPlayerVipChargeLsn) {
                    TVCommonLog.i(TAG, "### onCompletion onPlayerVipCharge");
                    mPlayerVipChargeLsn.onPlayerVipCharge(KTTV_IMediaPlayerInstance.this);
                }
            }
        };
        mMediaplayer.setOnCompletionListener(tcl);
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener lis) {
        if (null == lis) {
            mMediaplayer.setOnVideoSizeChangedListener(null);
            return;
        }
        TVK_IMediaPlayer.OnVideoSizeChangedListener tcl = new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(TVK_IMediaPlayer mp, int width, int height) {
                lis.onVideoSizeChanged(KTTV_IMediaPlayerInstance.this, width, height);
            }
        };
        mMediaplayer.setOnVideoSizeChangedListener(tcl);
    }

    @Override
    public void skipAd() {
        mMediaplayer.skipAd();
    }

    @Override
    public void onSkipAdResult(boolean isSkip) {
        mMediaplayer.onSkipAdResult(isSkip);
    }

    /**
     * The error adapter runs a login check before passing the event on; its return value is the
     * caller's result.
     */
    @Override
    public void setOnErrorListener(final OnErrorListener lis) {
        if (null == lis) {
            mMediaplayer.setOnErrorListener(null);
            return;
        }
        TVK_IMediaPlayer.OnErrorListener tcl = new TVK_IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detailurl, Object objExtraInfo) {
                TVCommonLog.i(TAG, "### onError model:" + model + ", what:" + what);
                // For these four model codes, and only while a login type is recorded, the
                // login-expiry check is stopped and restarted with 5 * 1000 = 5000 as its
                // argument, so repeated errors restart rather than stack checks.
                if (model == 50101 || model == 50111 || model == 50131 || model == 50151) {
                    String ktLogin = CommonShellAPI.getmInstance().getKtLogin();
                    if (!TextUtils.isEmpty(ktLogin)) {
                        LoginExpireCheck.StopLoginExpireCheck();
                        LoginExpireCheck.StartLoginExpireCheck(5 * 1000);
                    }
                }

                // Defaults to false, so the result reported to the wrapped player is false unless
                // the caller's listener returns true.
                boolean ret = false;
                if (lis != null) {
                    ret = lis.onError(KTTV_IMediaPlayerInstance.this, model, what, extra, detailurl, objExtraInfo);
                }
                return ret;
            }
        };
        mMediaplayer.setOnErrorListener(tcl);
    }

    /**
     * Passes the info code and extra object through as they are, together with the caller's
     * boolean result.
     */
    @Override
    public void setOnInfoListener(final OnInfoListener lis) {
        if (null == lis) {
            mMediaplayer.setOnInfoListener(null);
            return;
        }
        TVK_IMediaPlayer.OnInfoListener tcl = new TVK_IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(TVK_IMediaPlayer mp, int what, Object extra) {
                return lis.onInfo(KTTV_IMediaPlayerInstance.this, what, extra);
            }
        };
        mMediaplayer.setOnInfoListener(tcl);
    }

    @Override
    public void setPlaySpeedRatio(float mPlaySpeedRatio) {
        mMediaplayer.setPlaySpeedRatio(mPlaySpeedRatio);
    }

    @Override
    public void setXYaxis(int XYaxis) {
        mMediaplayer.setXYaxis(XYaxis);
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener lis) {
        if (null == lis) {
            mMediaplayer.setOnSeekCompleteListener(null);
            return;
        }
        TVK_IMediaPlayer.OnSeekCompleteListener tcl = new TVK_IMediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(TVK_IMediaPlayer mp) {
                lis.onSeekComplete(KTTV_IMediaPlayerInstance.this);
            }
        };
        mMediaplayer.setOnSeekCompleteListener(tcl);
    }

    @Override
    public void setTcpTimeOut(int nMaxConnMiSec, int nMaxRspMiSec) {
        mMediaplayer.setTcpTimeOut(nMaxConnMiSec, nMaxRspMiSec);
    }

    /**
     * Same wrapping pattern; the permission timeout carries no data beyond the player, which is
     * replaced by this instance.
     */
    @Override
    public void setOnPermissionTimeoutListener(final OnPermissionTimeoutListener lis) {
        if (null == lis) {
            mMediaplayer.setOnPermissionTimeoutListener(null);
            return;
        }
        TVK_IMediaPlayer.OnPermissionTimeoutListener tcl = new TVK_IMediaPlayer.OnPermissionTimeoutListener() {
            @Override
            public void onPermissionTimeout(TVK_IMediaPlayer player) {
                lis.onPermissionTimeout(KTTV_IMediaPlayerInstance.this);
            }
        };
        mMediaplayer.setOnPermissionTimeoutListener(tcl);
    }

    @Override
    public void pause() {
        mMediaplayer.pause();
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        return mMediaplayer.onTouchEvent(view, event);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return mMediaplayer.onKeyEvent(event);
    }

    /**
     * Pre-roll and post-roll adapters forward the preparing event and the prepared event with its
     * ad duration unchanged.
     */
    @Override
    public void setOnPreAdListener(final OnPreAdListener lis) {
        if (null == lis) {
            mMediaplayer.setOnPreAdListener(null);
            return;
        }
        TVK_IMediaPlayer.OnPreAdListener tcl = new TVK_IMediaPlayer.OnPreAdListener() {

            @Override
            public void onPreAdPreparing(TVK_IMediaPlayer mp) {
                lis.onPreAdPreparing(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onPreAdPrepared(TVK_IMediaPlayer mp, long adDuration) {
                lis.onPreAdPrepared(KTTV_IMediaPlayerInstance.this, adDuration);
            }
        };
        mMediaplayer.setOnPreAdListener(tcl);
    }

    @Override
    public void setOnPostrollAdListener(final OnPostrollAdListener lis) {
        if (null == lis) {
            mMediaplayer.setOnPostrollAdListener(null);
            return;
        }
        TVK_IMediaPlayer.OnPostrollAdListener tcl = new TVK_IMediaPlayer.OnPostrollAdListener() {

            @Override
            public void onPostrollAdPreparing(TVK_IMediaPlayer mp) {
                lis.onPostrollAdPreparing(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onPostrollAdPrepared(TVK_IMediaPlayer mp, long adDuration) {
                lis.onPostrollAdPrepared(KTTV_IMediaPlayerInstance.this, adDuration);
            }
        };
        mMediaplayer.setOnPostrollAdListener(tcl);
    }

    @Override
    public void removeAdMidPagePresent() {
        mMediaplayer.removeAdMidPagePresent();
    }

    @Override
    public boolean isAdMidPagePresent() {
        return mMediaplayer.isAdMidPagePresent();
    }

    @Override
    public boolean isPlayingAD() {
        return mMediaplayer.isPlayingAD();
    }

    @Override
    public void onClickPause() {
        mMediaplayer.onClickPause();
    }

    /**
     * Five of the click callbacks are forwarded with this instance as the player.
     */
    @Override
    public void setOnAdClickedListener(final OnAdClickedListener lis) {
        if (null == lis) {
            mMediaplayer.setOnAdClickedListener(null);
            return;
        }
        TVK_IMediaPlayer.OnAdClickedListener tcl = new TVK_IMediaPlayer.OnAdClickedListener() {

            @Override
            public void onAdFullScreenClick(TVK_IMediaPlayer mp) {
                lis.onAdFullScreenClick(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onAdExitFullScreenClick(TVK_IMediaPlayer mp) {
                lis.onAdExitFullScreenClick(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onAdSkipClick(TVK_IMediaPlayer mp, boolean isVod) {
                lis.onAdSkipClick(KTTV_IMediaPlayerInstance.this, isVod);
            }

            @Override
            public void onAdWarnerTipClick(TVK_IMediaPlayer mp) {
                lis.onAdWarnerTipClick(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onLandingViewClosed(TVK_IMediaPlayer mp) {
                lis.onLandingViewClosed(KTTV_IMediaPlayerInstance.this);
            }

            @Override
            public void onAdReturnClick(TVK_IMediaPlayer mp) {
            }
        };
        mMediaplayer.setOnAdClickedListener(tcl);
    }

    @Override
    public void setLoopback(boolean mIsLoopback) {
        mMediaplayer.setLoopback(mIsLoopback);
    }

    @Override
    public boolean isPauseing() {
        return mMediaplayer.isPauseing();
    }

    @Override
    public boolean isContinuePlaying() {
        return mMediaplayer.isContinuePlaying();
    }

    @Override
    public boolean isPlaying() {
        return mMediaplayer.isPlaying();
    }

    @Override
    public int getDownloadSpeed(int type) {
        return mMediaplayer.getDownloadSpeed(type);
    }

    @Override
    public boolean getOutputMute() {
        return mMediaplayer.getOutputMute();
    }

    @Override
    public boolean setOutputMute(boolean val) {
        return mMediaplayer.setOutputMute(val);
    }

    /**
     * Logo position and original logo position are forwarded with their rectangle and flag
     * unchanged.
     */
    @Override
    public void setOnLogoPositonlistener(final OnLogoPositonlistener lis) {
        if (null == lis) {
            mMediaplayer.setOnLogoPositonlistener(null);
            return;
        }
        TVK_IMediaPlayer.OnLogoPositonlistener tcl = new TVK_IMediaPlayer.OnLogoPositonlistener() {

            @Override
            public void onLogoPosition(TVK_IMediaPlayer mp, int left, int top, int width, int height,
                                       boolean bAllScreen) {
                lis.onLogoPosition(KTTV_IMediaPlayerInstance.this, left, top, width, height, bAllScreen);
            }

            @Override
            public void onOriginalLogoPosition(TVK_IMediaPlayer mp, int left, int top, int width,
                                               int height, boolean bCut) {
                lis.onOriginalLogoPosition(KTTV_IMediaPlayerInstance.this, left, top, width, height, bCut);
            }
        };
        mMediaplayer.setOnLogoPositonlistener(tcl);
    }

    /**
     * Builds an ad service handler and installs it on the shared AppAdConfig instance, so it
     * applies to whatever reads that config, not just this player, and the last handler installed
     * replaces earlier ones. It is installed even when handler is null.
     */
    @Override
    public void setKttvAdServiceHandler(KttvAdServiceHandler handler) {
        final KttvAdServiceHandler lis = handler;

        TadServiceHandler tadServiceHandler = new TadServiceHandler() {

            // QR images are made locally by QRCodeUtils from the requested size, margin and
            // content.
            @Override
            public Bitmap generateQRCode(int width, int height, int margin, String content) {
                return QRCodeUtils.createImage(width, height, margin, content);
            }

            @Override
            public void onTadStatusUpdate(String status) {
                // Every status is logged; it is forwarded only when a KTTV handler was supplied.
                TVCommonLog.i(TAG, "setKttvAdServiceHandler-->onTadStatusUpdate, status: " + status);
                if (lis != null) {
                    lis.onTadStatusUpdate(status);
                }
            }
            @Override
            public void showLoginPanel(Activity activity, String url, String title) {
                return;// not implement yet
            }

            @Override
            public String getLoginStatus() {
                return null;
            }

            @Override
            public Object getExtendInfo(String key) {
                return null;
            }

            @Override
            public void shareToWXFriend(Activity activity, String title, String summary,
                                        String shareUrl, String iconUrl, AdServiceListener listener) {
                return;// not implement yet
            }

            @Override
            public void shareToWXTimeLine(Activity activity, String title, String summary,
                                          String shareUrl, String iconUrl, AdServiceListener listener) {
                return;// not implement yet
            }

            @Override
            public void showSharePanel(Activity activity, String title, String summary,
                                       String shareUrl, String iconUrl, boolean bUseCgi, AdServiceListener listener) {
                return;// not implement yet
            }

            @Override
            public void showProgressBar(Activity activity, AdServiceListener listener) {
                return;// not implement yet
            }

            @Override
            public void hideProgressBar(Activity activity) {
                return;// not implement yet
            }

            @Override
            public void scanQRCode(Activity activity, AdServiceListener listener) {
                return;// not implement yet
            }

            @Override
            public boolean handleIntentUri(Context context, String uri) {
                return false;// not implement yet
            }

            @Override
            public void registerLoginStatusListener(AdServiceListener listener) {
                return;// not implement yet
            }

            @Override
            public void unregisterLoginStatusListener(AdServiceListener listener) {
                return;// not implement yet
            }

            @Override
            public AdCoreServiceHandler.LoadingService generateAdLoadingService() {
                return null;// not implement yet
            }

            @Override
            public void pauseActivity(Activity activity) {
                return;// not implement yet
            }

            @Override
            public void resumeActivity(Activity activity) {
                return;// not implement yet
            }

            @Override
            public String createUriFromVid(String vid) {
                return null;// not implement yet
            }

            @Override
            public void gotoGooglePlay(Activity activity, String packageOrUrl) {
                return;// not implement yet
            }

            @Override
            public boolean showCustomDialog(Activity activity, String message, String content,
                                            DialogInterface.OnClickListener positiveClickListener,
                                            String negativeButEnabledText, DialogInterface.OnClickListener negativeClickListener,
                                            DialogInterface.OnCancelListener cancelListener) {
                return false;//not implement yet
            }

            @Override
            public boolean checkPermission(Context context, String permission) {
                return false;
            }

            @Override
            public void requestPermission(Activity activity, String permission, AdServiceListener listener) {
            }

            @Override
            public String fetchMid(Context context) {
                return null;
            }

            @Override
            public CommonLPTitleBar customTitleBar(Context context) {
                return null;
            }
        };

        AppAdConfig.getInstance().setAdServiceHandler(tadServiceHandler);
    }

    /**
     * Unlike the open paths, the next loop info is converted as it is, without the definition
     * source, version or login-override steps.
     */
    @Override
    public void setNextLoopVideoInfo(KTTV_PlayerVideoInfo pPlayerVideoInfo, String pDefinition) {
        mMediaplayer.setNextLoopVideoInfo(DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(pPlayerVideoInfo), pDefinition);
    }

    @Override
    public boolean isNeedPlayPostrollAd() {
        return mMediaplayer.isNeedPlayPostrollAd();
    }

    /**
     * Forwards straight to the wrapped player: no parameter handling, and playerVideoInfo and
     * startPosition are left as they were, so any start or stop report still refers to the
     * previous full open.
     */
    @Override
    public void openMediaPlayerByUrl(Context context, final String url, long routeOffset,
                                     long playerOffset) {
        mMediaplayer.openMediaPlayerByUrl(context, url, routeOffset, playerOffset);
    }

    @Override
    public void setOnGetUserInfoListener(final OnGetUserInfoListener lis) {
        if (null == lis) {
            mMediaplayer.setOnGetUserInfoListener(null);
            return;
        }
        TVK_IMediaPlayer.OnGetUserInfoListener tcl = new TVK_IMediaPlayer.OnGetUserInfoListener() {

            // The caller's KTTV user info is converted on each request; the login-override step is
            // not applied on this path.
            @Override
            public TVK_UserInfo onGetUserInfo(TVK_IMediaPlayer player) {
                KTTV_UserInfo kttvInfo = lis.onGetUserInfo(KTTV_IMediaPlayerInstance.this);
                return DataClassConvertUtil.UserInfo_kttv2tvk(kttvInfo);
            }
        };
        mMediaplayer.setOnGetUserInfoListener(tcl);
    }

    @Override
    public long getAdCurrentPosition() {
        return mMediaplayer.getAdCurrentPosition();
    }

    /**
     * The caller is told first; then the pre-video state is updated, an immediate VIP charge may
     * fire, and the result goes to WanIpInfoManager. netVideoInfo is dereferenced here, so it must
     * be non-null.
     */
    @Override
    public void setOnNetVideoInfoListener(final OnNetVideoInfoListener lis) {
        if (null == lis) {
            mMediaplayer.setOnNetVideoInfoListener(null);
            return;
        }
        TVK_IMediaPlayer.OnNetVideoInfoListener tcl = new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            @Override
            public void onNetVideoInfo(TVK_IMediaPlayer player, TVK_NetVideoInfo netVideoInfo) {

                lis.onNetVideoInfo(KTTV_IMediaPlayerInstance.this, DataClassConvertUtil.NetVideoInfo_tvk2kttv(netVideoInfo));
                if (8 == netVideoInfo.getSt()) {
                    mIsPreVideo = true;
                    // The pre-play time is scaled by 1000; for example 6 becomes 6000, and 0 stays
                    // 0, which triggers the immediate charge below.
                    mPreVideoDuration = netVideoInfo.getPrePlayTime() * 1000L;
                } else {
                    mIsPreVideo = false;
                    mPreVideoDuration = -1;
                }
                TVCommonLog.i(TAG, "### onNetVideoInfo mIsPreVideo:" + mIsPreVideo + ", mPreVideoDuration:" + mPreVideoDuration);

                // A pre-video with a zero limit has nothing to play, so the charge fires here
                // rather than waiting for completion.
                if (mIsPreVideo && mPreVideoDuration == 0 && null != mPlayerVipChargeLsn) {
                    TVCommonLog.i(TAG, "### onNetVideoInfo onPlayerVipCharge");
                    mPlayerVipChargeLsn.onPlayerVipCharge(KTTV_IMediaPlayerInstance.this);
                }

                // Empty strings are sent when no full open has set playerVideoInfo, or after stop
                // has cleared it.
                String vid = "";
                String cid = "";
                if (null != playerVideoInfo) {
                    vid = playerVideoInfo.getVid();
                    cid = playerVideoInfo.getCid();
                }
                WanIpInfoManager.videoCallbackInfo(netVideoInfo, vid, cid);
            }
        };
        mMediaplayer.setOnNetVideoInfoListener(tcl);
    }

    /**
     * Parameter handling comes first so the converted TVK info carries the added fields. The
     * report state is set before the open, so a prepared callback that arrives during the call
     * still finds playerVideoInfo.
     */
    @Override
    public void openMediaPlayer(Context context, KTTV_UserInfo user_info, KTTV_PlayerVideoInfo videoInfo,
                                String definition, long playerOffset, long routeOffset) {

        openMediaPlayerParamHandle(user_info, videoInfo, definition);

        playerVideoInfo = videoInfo;
        startPosition = playerOffset;

        // The app channel is refreshed from UniSDKShell on every open, before the wrapped player
        // starts its work.
        AppAdConfig.getInstance().setAppChannel(UniSDKShell.getPT());

        TVK_UserInfo tvk_user_info = DataClassConvertUtil.UserInfo_kttv2tvk(user_info);
        // The wrapped call takes playerOffset before routeOffset, the same order as this method's
        // parameters.
        mMediaplayer.openMediaPlayer(context, tvk_user_info, DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo),
                definition, playerOffset, routeOffset);
    }

    /**
     * Runs the same preparation with an empty definition, which gives definition source "1". The
     * start report uses routeOffset here, whereas openMediaPlayer uses playerOffset. Note that
     * routeOffset comes before playerOffset in this method's parameter list.
     */
    @Override
    public void openMediaPlayerByUrl(Context context, final String url, long routeOffset,
                                     long playerOffset, KTTV_UserInfo user_info, KTTV_PlayerVideoInfo videoInfo) {
        openMediaPlayerParamHandle(user_info, videoInfo, "");

        playerVideoInfo = videoInfo;
        startPosition = routeOffset;

        AppAdConfig.getInstance().setAppChannel(UniSDKShell.getPT());

        TVK_UserInfo tvk_user_info = DataClassConvertUtil.UserInfo_kttv2tvk(user_info);
        mMediaplayer.openMediaPlayerByUrl(context, url, routeOffset, playerOffset, tvk_user_info,
                DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo));
    }

    /**
     * Decorates the video info for a definition switch with source "2", the 4K capability, the
     * version, the extend and pay parameters, and the optional login override. Unlike the open
     * path it skips the hevclv handling and saving via PlayerUtils, and it does not update
     * mLastUserInfo or mLastVideoInfo.
     */
    @Override
    public void switchDefinition(KTTV_UserInfo user_info, KTTV_PlayerVideoInfo videoInfo, String defn)
            throws IllegalStateException, IllegalArgumentException {

        // With null videoInfo the whole decoration, login override included, is skipped and
        // user_info is converted unchanged.
        if (null != videoInfo) {
            // 在getvinfo请求中添加4k能力值。
            if (CommonShellAPI.getmInstance().isSupport4K()) {
                videoInfo.addConfigMap("sysplayer_hevc_cap", "1");
            }

            videoInfo.addExtraRequestParamsMap("defnsrc", "2");

            videoInfo.addExtraRequestParamsMap("incver",
                    PlayerUtils.getGetVinfoIncVer() + "");

            PlayerUtils.setPlayExtendParam(videoInfo, null);
            PlayerUtils.setDefPayParam(videoInfo, null);

            // 如果设置了登陆信息覆盖,就进行覆盖
            if (AllLocalConfigMng.LOGIN_COOKIE_SETTING == 1) {
                checkLoginCookieEnclosed(user_info);
            }
        }

        TVK_UserInfo tvk_user_info = DataClassConvertUtil.UserInfo_kttv2tvk(user_info);
        mMediaplayer.switchDefinition(tvk_user_info, DataClassConvertUtil.PlayerVideoInfo_kttv2tvk(videoInfo), defn);
    }

    /**
     * Replays the full switch with the infos recorded by the last full open, which reapplies
     * decoration and login override. If no open has recorded both, for example after an open with
     * null video info, only the definition string is passed to the wrapped player.
     */
    @Override
    public void switchDefinition(String defn) throws IllegalStateException,
            IllegalArgumentException {

        if (mLastUserInfo != null && mLastVideoInfo != null) {
            switchDefinition(mLastUserInfo, mLastVideoInfo, defn);
        } else {
            mMediaplayer.switchDefinition(defn);
        }
    }

    @Override
    public boolean isADRunning() {
        return mMediaplayer.isADRunning();
    }

    /**
     * Passing null turns off both VIP charge triggers.
     */
    @Override
    public void setPlayerVipChargeListener(OnPlayerVipChargeListener listener) {
        mPlayerVipChargeLsn = listener;
    }
}
