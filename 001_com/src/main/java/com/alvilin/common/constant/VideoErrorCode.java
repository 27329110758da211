/*
 * Holds the integer error codes used when video playback fails: codes for playlist parsing and
 * status checks, negative codes returned by the video CGI, and internal codes for network problems
 * found before playback starts.
 */
package com.alvilin.common.constant;

/**
 * 视频播放错误码
 */
public class VideoErrorCode {
    public static final int ERROR_VINFO_ANALYSIS = 111010;    //获取腾讯视频播放列表失败
    public static final int ERROR_PROGRAM_NOT_AVAILABLE = 404;// 此视频暂时无法观看
    public static final int ERROR_VIDEOSTATUS_INVALID = 1300062; // 腾讯接口返回的status异常

    //视频cgi返回的错误码  start
    public static final int ERROR_OPENID_ILLEGAL = -22;//openid非法
    public static final int ERROR_ACCESSTOKEN_INVALID = -73;//AccessToken过期
    public static final int ERROR_OPENID_CHECK_FAILED = -24;//开放平台openid校验失败
    public static final int ERROR_VIP_BUY_TIP = -2008;//会员类型错误
    //视频cgi返回的错误码  end

    public static final int ERROR_VIP_TOO_MUCH_IP_LOGIN = 1300094;//开报失败，超过最大数量终端登录

    /**
     * 内部错误码用以表示播放前的异常
     */
    public static final int ERROR_INTERNET_LOW_SPEED = 1401001;
    /**
     * Both internal codes describe the network state before play, so they stay separate from codes
     * that the video service returns.
     */
    public static final int ERROR_NO_INTERNET = 1401002;

    /**
     * 区域版权不支持播放
     */
    public static final int ERROR_REGIONAL_COPYRIGHT_NOT_SUPPORT = 1300080;
}
