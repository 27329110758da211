package com.alvilin.launcher.widget;

import com.alvilin.launcher.model.RecommendGroup;

import java.util.List;

/**
 * 对页面操作的方法
 */
public interface PageManager {

	/**
	 * 添加一个推荐位置到页面
	 */
	void addPage(RecommendGroup recommend);
	
	/**
	 * 批量添加几个推荐位置到页面
	 */
	void addPages(List<RecommendGroup> recommends);
	
	/**
	 * 替换当前推荐位置
	 */
	void replacePage(RecommendGroup recommends);
	
	/**
	 * 强制刷新推荐位置内容
	 */
    void forceRefreshPage(RecommendGroup recommend);
	/**
	 * 移除一个页面
	 */
	void removePage(int position);
	
	/**
	 * 恢复页面状态
	 */
	void recoverPages();
	
	/**
	 * 设置首页背景图片
	 */
	void setBackground(String background);
	
}
