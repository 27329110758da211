package com.alvilin.livevideo.controller;

public interface PvSource {

	/**
	 * Called on the collector's background thread; a null getPvSubtitle makes SubtitlePVCollector
	 * skip the position.
	 */
	interface PvListener {
		/**
		 * 上报前校验是否允许上报
		 * 
		 * @param i
		 *            待上报范围的起始位置
		 * @param count
		 *            待上报的数量
		 * @param payload
		 *            待验证参数
		 * @return <code>true</code> 表示可以上报；<code>false</code>
		 *         表示不进行上报。
		 */
		boolean onPreCollect(int i, int count, Object payload);

		/**
		 * 获取用于上报的名称。
		 */
		String getPvSubtitle();
	}

}
