package com.alvilin.dramevo;

/**
 * <code>ZoneStateListener</code>
 */
public interface ZoneStateListener {
    /**
     * 显示空页面
     */
    void showEmpty(int msgResId);

    /**
     * 显示加载中页面
     *
     * @param msg 显示的消息
     */
    void showLoading(int progressResId, String msg);
}
