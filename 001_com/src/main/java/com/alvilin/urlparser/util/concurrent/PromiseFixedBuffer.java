/*
 * A promise buffer whose keys are fixed at construction, and whose getPromise reads them without
 * creating new ones.
 */
package com.alvilin.urlparser.util.concurrent;

/**
 * <pre>
 * 预先规定好promise键值的promise缓存容器
 * </pre>
 * 
 * @see Promise
 * @see PromiseBuffer
 */
public class PromiseFixedBuffer extends PromiseBuffer {
	
	/**
	 * 为每个给定的key建立一个promise
	 */
	public PromiseFixedBuffer(String... promises) {
		super();
		// A repeated key keeps one promise, the later one.
		for (String key : promises)
			this.ps.put(key, new Promise<Object>());
	}

	/**
	 * 只返回预先规定的key对应的promise，未规定的key返回null
	 */
	@Override
	protected Promise<Object> getPromise(String key) {
		return ps.get(key);
	}
}
