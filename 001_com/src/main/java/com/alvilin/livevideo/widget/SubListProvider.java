package com.alvilin.livevideo.widget;

import com.alvilin.common.api.impl.types.ProgramInfo;

import java.util.List;

/**
 * 查询子列表
 */
public interface SubListProvider {
    
	/**
	 * 
	 * 查询子列表数据
	 * 
	 * @param start 开始位置
	 * @param count 子列表长度
	 */
    List<ProgramInfo> getSubList(int start, int count);
    
}
