package com.alvilin.common.callback;

/**
 * 通知回调
 */
public interface NotifyCallback {
    /**
     * 通知端请求成功
     * @param requestFlag 请求标识
     * @param response 响应结果
     */
    void onNotifySuccess(int requestFlag, Object response);

    /**
     * 通知端请求失败
     * @param errCode 错误码
     * @param requestFlag 请求标识
     */
    void onNotifyError(int errCode,int requestFlag);
}
