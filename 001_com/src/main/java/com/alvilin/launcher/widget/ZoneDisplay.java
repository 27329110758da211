package com.alvilin.launcher.widget;

import java.util.Map;

/**
 * Contract for a launcher tile. ZoneView uses label states 0, 1 and -1 and notify codes 1, 2 and
 * 10.
 */
public interface ZoneDisplay {
	/**
	 * 设置Label
	 */
	public void setLabel(String label);

	/**
	 * 设置是否显示Label
	 */
	public void showLabel(int value);

	/**
	 * 回收图片资源
	 */
	public void recycleBitmap();

	/**
	 * 接收消息
	 */
	public void notify(int what, Map<String, ?> params);

	/**
	 * 获取一些信息
	 * 
	 * @return 信息
	 */
	public Object inquiry();

	/**
	 * 获取焦点
	 */
	public void focus();

	/**
	 * @param background 背景地址
	 * @param needImage 需要设置背景图片
	 */
	void setBackground(String background, boolean needImage);

	/**
	 * 显示角标
	 * @param resId flag的id
	 */
	void showFlag(int resId);
	
	boolean hasNotice();
	
	void refreshBackground();

}
