package com.alvilin.livetv.operator;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;

/**
 * 频道选择视图的数据和控制操作接口
 * 
 */
public interface ChannelOperator {
	/**
	 * 切换分类
	 * 
	 * @param next
	 *            切换到下一个，否则上一个
	 */
	public void onChangeCategory(boolean next);

	/**
	 * 切换分类
	 * 
	 * @param category
	 *            切换到指定分类
	 */
	public void onChangeToCategory(ChannelCategory category);

	/**
	 * 切换频道
	 * 
	 * @param ch
	 *            切换到指定频道
	 */
	public void onChannelChanged(Channel ch);
}
