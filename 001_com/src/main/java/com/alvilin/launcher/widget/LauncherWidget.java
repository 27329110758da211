/*
 * Declares the operations a launcher widget exposes: focus, label, flag and background display,
 * bitmap release, and a generic notify/inquiry channel keyed by message type.
 */
package com.alvilin.launcher.widget;

import java.util.Map;

public interface LauncherWidget {
    public void focus();

    /**
     * 是否有角标
     */
    public boolean hasNotice();

    public void setLabel(String label);

    public void showLabel(int state);

    public void showFlag(int drawable);

    public void setBackground(String url, boolean hasOpRes);

    public void refreshBackground();

    public void recycleBitmap();
    /**
     * 消息通知
     * 
     * @param what 消息类型
     * @param map 消息携带的数据
     */
    public void notify(int what, Map<String, ?> map);

    /**
     * Returns an untyped Object, so callers must cast it to whatever the implementation supplies.
     */
    public Object inquiry();
}
