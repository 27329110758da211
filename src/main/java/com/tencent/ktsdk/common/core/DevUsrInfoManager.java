/*
 * Keeps the caller-supplied open ID and access token in static fields, so there is one value per
 * process no matter which instance is used. getInstance lazily creates a single object, but the
 * setters and getters are static and work without it. A value stays until it is set again.
 */
package com.tencent.ktsdk.common.core;

import android.content.Context;

/**
 * 开发者提供的用户信息和cgi管理类
 */
public class DevUsrInfoManager {
    static DevUsrInfoManager mManagerHandle = null;
    static String mOpenID = null;
    static String mAccessToken = null;

    static Context mContext = null;

    static String mCgiHost = null;
    static String mLongPollHost = null;

    private DevUsrInfoManager() {

    }

    /**
     * 获取DevUsrInfoManager实例
     */
    public static DevUsrInfoManager getInstance() {
        if (null == mManagerHandle) {
            mManagerHandle = new DevUsrInfoManager();
        }
        return mManagerHandle;
    }

    /**
     * 设置开发者的openid
     * 
     * @param openId
     */
    public static void setOpenID(String openId) {
        // Overwrites any earlier value. A null is stored as is, and getOpenID then returns null.
        mOpenID = openId;
    }

    /**
     * 获取开发者的openid
     */
    public static String getOpenID() {
        return mOpenID;
    }

    /**
     * 设置开发者得到的accesstoken
     * 
     * @param accessToken
     */
    public static void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * 获取开发者得到的accesstoken
     */
    public static String getAccessToken() {
        return mAccessToken;
    }
}
