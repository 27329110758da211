package com.alvilin.common.video.model;

/** 
 * 标识该类是个模型类
 */
public interface Model {
	
}
