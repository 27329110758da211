package com.alvilin.common.api.impl.types;

/**
 * 数据模型里的节点抽象。
 */
public interface Item {
}
