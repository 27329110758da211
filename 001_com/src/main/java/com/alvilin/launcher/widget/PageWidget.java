/*
 * Declares what a launcher page element must support: handing out its View, taking focus, swapping
 * in a LauncherItem or image URL, pausing and resuming, freeing or preloading images, and
 * reporting new content.
 */
package com.alvilin.launcher.widget;

import android.view.View;

import com.alvilin.launcher.model.LauncherItem;

public interface PageWidget {

	/**
	 * 获取视图
	 */
	View getView();

	/**
	 * 获取焦点
	 */
	void focus();

	/**
	 * 销毁视图
	 */
	void destroy();

	/**
	 * 替换内容
	 */
	boolean replaceContent(LauncherItem item);

	/**
	 * 替换图片地址
	 */
	void replaceUrl(String url);

	/**
	 * 暂停业务
	 */
	void pause();

	/**
	 * 恢复业务
	 */
	void resume();

	/**
	 * 回收图片资源
	 */
	void recycleImage();

	/**
	 * 预加载图片
	 */
	void preloadImage();

	/**
	 * 获取是否有新内容
	 */
	boolean hasNotice();
	
	/**
	 * 页面选中
	 */
	void onPageSelect();
}
